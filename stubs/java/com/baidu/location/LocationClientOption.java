// Stand-in for the Baidu location SDK's client options; LocationClient reads isNeedAddress(), the rest is kept for callers.
package com.baidu.location;

public class LocationClientOption {
	public enum LocationMode { Hight_Accuracy, Battery_Saving, Device_Sensors }

	private LocationMode locationMode = LocationMode.Hight_Accuracy;
	private String coorType;
	private int scanSpan;
	private boolean isNeedAddress;
	private boolean openGps;

	public LocationMode getLocationMode() { return locationMode; }
	public void setLocationMode(LocationMode locationMode) { this.locationMode = locationMode; }
	public String getCoorType() { return coorType; }
	public void setCoorType(String coorType) { this.coorType = coorType; }
	public int getScanSpan() { return scanSpan; }
	public void setScanSpan(int scanSpan) { this.scanSpan = scanSpan; }
	public boolean isNeedAddress() { return isNeedAddress; }
	public void setIsNeedAddress(boolean isNeedAddress) { this.isNeedAddress = isNeedAddress; }
	public boolean isOpenGps() { return openGps; }
	public void setOpenGps(boolean openGps) { this.openGps = openGps; }
}
