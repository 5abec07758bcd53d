// Stand-in for the Baidu location SDK: one fix as LocationClient builds it from Android's LocationManager and Geocoder.
package com.baidu.location;

public class BDLocation {
	/** no fix could be had (a fix keeps type 0) */
	public static final int TypeServerError = 167;

	/**
	 * A fix leaves this 0; Baidu's SDK gives 61 for GPS fixes and 161 for network ones.
	 */
	private int locType;
	private double latitude;
	private double longitude;
	private String province;
	private String city;
	private String district;
	private String street;

	public int getLocType() { return locType; }
	public void setLocType(int locType) { this.locType = locType; }
	public double getLatitude() { return latitude; }
	public void setLatitude(double latitude) { this.latitude = latitude; }
	public double getLongitude() { return longitude; }
	public void setLongitude(double longitude) { this.longitude = longitude; }
	public String getProvince() { return province; }
	public void setProvince(String province) { this.province = province; }
	public String getCity() { return city; }
	public void setCity(String city) { this.city = city; }
	public String getDistrict() { return district; }
	public void setDistrict(String district) { this.district = district; }
	public String getStreet() { return street; }
	public void setStreet(String street) { this.street = street; }
}
