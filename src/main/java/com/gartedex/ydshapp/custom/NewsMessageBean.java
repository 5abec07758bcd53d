/*
 * Serializable notification record; the fixed serialVersionUID keeps instances passed in an Intent
 * readable after compatible field changes.
 */
package com.gartedex.ydshapp.custom;

import java.io.Serializable;

/**
 * 一条系统通知，作为 Serializable 列表放进 Intent。AddTime 为秒级时间戳字符串。
 */
public class NewsMessageBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private int Id;
	/**
	 * Can be set here but has no getter in this class.
	 */
	private int MessageId;
	private String Message;
	private String AddTime;

	public int getId() {
		return Id;
	}
	public void setId(int id) {
		Id = id;
	}
	public void setMessageId(int messageId) {
		MessageId = messageId;
	}
	public String getMessage() {
		return Message;
	}
	public void setMessage(String message) {
		Message = message;
	}
	public String getAddTime() {
		return AddTime;
	}
	public void setAddTime(String addTime) {
		AddTime = addTime;
	}
}
