// Stand-in for Umeng social share: the qzone platform handler (app id and key go unused: nothing is sent to the platform).
package com.umeng.socialize.sso;

import android.app.Activity;

public class QZoneSsoHandler extends UMSsoHandler {
	public QZoneSsoHandler(Activity activity, String appId, String appKey) {
		super("qzone");
	}
}
