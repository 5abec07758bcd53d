// Stand-in for the WeChat SDK's factory (billing): its IWXAPI answers that WeChat is not installed and sends nothing.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelpay.PayReq;

public class WXAPIFactory {
	public static IWXAPI createWXAPI(Context context, String appId) {
		return new StandInAPI();
	}

	/** Keeps the registered app id and the last request it was given (appId, lastReq: for tests). */
	public static class StandInAPI implements IWXAPI {
		public String appId;
		public PayReq lastReq;

		public boolean isWXAppInstalled() { return false; }

		public boolean isWXAppSupportAPI() { return false; }

		public boolean registerApp(String appId) {
			this.appId = appId;
			return true;
		}

		/** false: no WeChat takes the request */
		public boolean sendReq(PayReq req) {
			lastReq = req;
			return false;
		}
	}
}
