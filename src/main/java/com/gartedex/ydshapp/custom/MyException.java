package com.gartedex.ydshapp.custom;

/**
 * 带有可显示错误信息的异常
 */
public class MyException extends Exception {

	private static final long serialVersionUID = 1L;

	private String error;

	public MyException(String error) {
		super(error);
		this.error = error;
	}

	public String getError() {
		return error;
	}
}
