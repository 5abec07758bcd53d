/*
 * Mutable holder for a located position, its address parts, the time it was taken and an auto
 * flag.
 */
package com.gartedex.ydshapp.custom;

/**
 * 定位坐标和地址。toString() 为 "经度,纬度"，MyWebView 在其后接 ",区,街道" 作为 coordinates cookie。
 */
public class CoordinatesBean {

	/**
	 * Both coordinates stay 0.0 until set, so an unfilled bean prints "0.0,0.0".
	 */
	private double geoLat;
	private double geoLng;
	private String province;
	private String city;
	private String district;
	private String districtId;
	private String street;
	private long time;
	private boolean auto;

	public double getGeoLat() {
		return geoLat;
	}

	public void setGeoLat(double geoLat) {
		this.geoLat = geoLat;
	}

	public double getGeoLng() {
		return geoLng;
	}

	public void setGeoLng(double geoLng) {
		this.geoLng = geoLng;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getDistrict() {
		return district;
	}

	public void setDistrict(String district) {
		this.district = district;
	}

	public String getDistrictId() {
		return districtId;
	}

	public void setDistrictId(String districtId) {
		this.districtId = districtId;
	}

	public String getStreet() {
		return street;
	}

	public void setStreet(String street) {
		this.street = street;
	}

	/** 取得坐标时的时间戳（毫秒） */
	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public boolean isAuto() {
		return auto;
	}

	public void setAuto(boolean auto) {
		this.auto = auto;
	}

	@Override
	public String toString() {
		// Longitude comes first, the reverse of the field order: lat 30.5 and lng 114.3 give
		// "114.3,30.5".
		return geoLng + "," + geoLat;
	}
}
