// Stand-in for the Baidu location SDK's client options; LocationClient reads isNeedAddress(); the other settings are only kept.
package com.baidu.location;

public class LocationClientOption {
	public enum LocationMode { Hight_Accuracy }

	private LocationMode locationMode;
	private String coorType;
	private int scanSpan;
	private boolean isNeedAddress;
	private boolean openGps;

	public void setLocationMode(LocationMode locationMode) { this.locationMode = locationMode; }
	public void setCoorType(String coorType) { this.coorType = coorType; }
	public void setScanSpan(int scanSpan) { this.scanSpan = scanSpan; }
	public boolean isNeedAddress() { return isNeedAddress; }
	public void setIsNeedAddress(boolean isNeedAddress) { this.isNeedAddress = isNeedAddress; }
	public void setOpenGps(boolean openGps) { this.openGps = openGps; }
}
