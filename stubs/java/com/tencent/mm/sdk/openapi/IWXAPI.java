// Stand-in for the WeChat SDK's API handle (billing): see WXAPIFactory.StandInAPI.
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelpay.PayReq;

public interface IWXAPI {
	boolean isWXAppInstalled();

	boolean isWXAppSupportAPI();

	boolean registerApp(String appId);

	boolean sendReq(PayReq req);
}
