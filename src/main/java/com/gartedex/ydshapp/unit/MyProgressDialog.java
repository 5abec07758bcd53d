/*
 * Private constructor with a createDialog factory; otherwise the dialog is a plain ProgressDialog
 * with its defaults.
 */
package com.gartedex.ydshapp.unit;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 加载进度框：转圈进度条加一行提示文字
 */
public class MyProgressDialog extends ProgressDialog {

	private MyProgressDialog(Context context) {
		super(context);
	}

	public static MyProgressDialog createDialog(Context context) {
		return new MyProgressDialog(context);
	}
}
