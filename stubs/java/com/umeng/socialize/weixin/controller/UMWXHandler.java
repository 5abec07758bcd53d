// Stand-in for Umeng social share: the WeChat handler, platform "weixin" or, set to circle, "weixin_circle".
package com.umeng.socialize.weixin.controller;

import android.app.Activity;

import com.umeng.socialize.sso.UMSsoHandler;

public class UMWXHandler extends UMSsoHandler {
	public UMWXHandler(Activity activity, String appId) {
		super("weixin");
	}

	public void setToCircle(boolean circle) {
		platform = circle ? "weixin_circle" : "weixin";
	}
}
