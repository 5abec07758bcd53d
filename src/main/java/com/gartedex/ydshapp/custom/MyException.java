/*
 * Checked exception whose getError returns exactly the message given to the constructor.
 */
package com.gartedex.ydshapp.custom;

/**
 * 带有可显示错误信息的异常
 */
public class MyException extends Exception {

	public MyException(String error) {
		super(error);
	}

	public String getError() {
		return getMessage();
	}
}
