// Stand-in for Umeng social share: the Yixin handler, platform "yixin" or, set to circle, "yixin_circle".
package com.umeng.socialize.yixin.controller;

import android.app.Activity;

import com.umeng.socialize.sso.UMSsoHandler;

public class UMYXHandler extends UMSsoHandler {
	private boolean loadingDialog = true;

	public UMYXHandler(Activity activity, String appId) {
		super("yixin");
	}

	public void setToCircle(boolean circle) {
		platform = circle ? "yixin_circle" : "yixin";
	}

	public void enableLoadingDialog(boolean enable) {
		loadingDialog = enable;
	}
}
