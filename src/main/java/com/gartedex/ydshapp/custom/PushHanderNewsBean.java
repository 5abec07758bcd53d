/*
 * Serializable value holder for one record: an integer id plus a message, an additional key and
 * value, a status and an add time, all kept as strings. Values pass through the getters and
 * setters without checks or conversion.
 */
package com.gartedex.ydshapp.custom;

import java.io.Serializable;

public class PushHanderNewsBean implements Serializable {
		/**
		 * Fixed serial version, so serialized instances stay readable while the field layout is
		 * unchanged.
		 */
		private static final long serialVersionUID = 1L;
		private int Id;
		private String Message;
		private String AdditionalKey;
		private String AdditionalValue;
		private String Status;
		private String AddTime;
		
		public int getId() {
			return Id;
		}
		public void setId(int id) {
			Id = id;
		}
		public String getMessage() {
			return Message;
		}
		public void setMessage(String message) {
			Message = message;
		}
		public String getAdditionalKey() {
			return AdditionalKey;
		}
		public void setAdditionalKey(String additionalKey) {
			AdditionalKey = additionalKey;
		}
		public String getAdditionalValue() {
			return AdditionalValue;
		}
		public void setAdditionalValue(String additionalValue) {
			AdditionalValue = additionalValue;
		}
		public String getStatus() {
			return Status;
		}
		public void setStatus(String status) {
			Status = status;
		}
		public String getAddTime() {
			return AddTime;
		}
		public void setAddTime(String addTime) {
			AddTime = addTime;
		}
	}
