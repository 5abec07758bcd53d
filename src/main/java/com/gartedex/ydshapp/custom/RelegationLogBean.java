/*
 * Plain holder for device identifiers plus a type code and an edition string, with accessors and
 * no logic.
 */
package com.gartedex.ydshapp.custom;

/**
 * 版本升级日志
 */
public class RelegationLogBean {
	private String imei;
	private String iccid;
	private String mac;
	/**
	 * An int code whose values come from callers; nothing here limits its range.
	 */
	private int type;
	private String edition;

	public String getImei() {
		return imei;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	public String getIccid() {
		return iccid;
	}

	public void setIccid(String iccid) {
		this.iccid = iccid;
	}

	public String getMac() {
		return mac;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getEdition() {
		return edition;
	}

	public void setEdition(String edition) {
		this.edition = edition;
	}
}
