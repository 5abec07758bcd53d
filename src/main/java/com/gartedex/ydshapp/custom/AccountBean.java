/*
 * Plain holder for a login result: the token, its expiry text, the session id and the UserBean,
 * set and read through accessors with no checks.
 */
package com.gartedex.ydshapp.custom;

/**
 * 登录账号：令牌、过期时间、会话 id 和用户信息
 */
public class AccountBean {

	private String accessToken;
	/**
	 * Kept as the text it was given; nothing here parses it.
	 */
	private String expiryDate;
	private String sessionId;
	private UserBean user;

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public String getExpiryDate() {
		return expiryDate;
	}

	public void setExpiryDate(String expiryDate) {
		this.expiryDate = expiryDate;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public UserBean getUser() {
		return user;
	}

	public void setUser(UserBean user) {
		this.user = user;
	}
}
