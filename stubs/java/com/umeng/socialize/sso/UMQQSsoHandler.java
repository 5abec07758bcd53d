// Stand-in for Umeng social share: the qq platform handler (app id and key go unused: nothing is sent to the platform).
package com.umeng.socialize.sso;

import android.app.Activity;

public class UMQQSsoHandler extends UMSsoHandler {
	public UMQQSsoHandler(Activity activity, String appId, String appKey) {
		super("qq");
	}
}
