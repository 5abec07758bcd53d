/*
 * Plain holder for user and shop fields, filled by field name and read through accessors with no
 * logic.
 */
package com.gartedex.ydshapp.custom;

/**
 * 用户信息。字段名即服务器 JSON 的键（Gson 按字段名映射），与 UserSPTask 保存的键相同。
 */
public class UserBean {

	/**
	 * The accessors are named getUserName and setUserName, but the field, and therefore the mapped
	 * key, is lowercase username. Renaming the field would change the key.
	 */
	private String username;
	private String domain;
	/**
	 * Flags are kept as strings, not booleans, so callers compare their text.
	 */
	private String IsOpenEntityShop;
	/**
	 * The capitalized fields keep their capitals because their names are the keys; only the
	 * accessors use normal Java casing.
	 */
	private String UserId;
	private String IsOpenMall;
	private String mobile;
	private String shopname;
	private String shopurl;
	private String key;
	private String username_ydmall;
	private String userid_ydmall;

	public String getUserName() {
		return username;
	}

	public void setUserName(String username) {
		this.username = username;
	}

	public String getDomain() {
		return domain;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	public String getIsOpenEntityShop() {
		return IsOpenEntityShop;
	}

	public void setIsOpenEntityShop(String isOpenEntityShop) {
		IsOpenEntityShop = isOpenEntityShop;
	}

	public String getUserId() {
		return UserId;
	}

	public void setUserId(String userId) {
		UserId = userId;
	}

	public String getIsOpenMall() {
		return IsOpenMall;
	}

	public void setIsOpenMall(String isOpenMall) {
		IsOpenMall = isOpenMall;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getShopname() {
		return shopname;
	}

	public void setShopname(String shopname) {
		this.shopname = shopname;
	}

	public String getShopurl() {
		return shopurl;
	}

	public void setShopurl(String shopurl) {
		this.shopurl = shopurl;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getUsername_ydmall() {
		return username_ydmall;
	}

	public void setUsername_ydmall(String username_ydmall) {
		this.username_ydmall = username_ydmall;
	}

	public String getUserid_ydmall() {
		return userid_ydmall;
	}

	public void setUserid_ydmall(String userid_ydmall) {
		this.userid_ydmall = userid_ydmall;
	}
}
