// Stand-in for Umeng social share: the Laiwang platform handler.
package com.umeng.socialize.laiwang.controller;

import android.app.Activity;

import com.umeng.socialize.sso.UMSsoHandler;

public class UMLWHandler extends UMSsoHandler {
	private String messageFrom;

	public UMLWHandler(Activity activity, String appId, String appSecret) {
		super("laiwang");
	}

	public void setMessageFrom(String from) {
		messageFrom = from;
	}
}
