// Stand-in for Umeng social share: a platform handler; addToSocialSDK() registers its platform (REGISTERED,
// one entry per platform name, a later handler replacing an earlier one).
package com.umeng.socialize.sso;

import java.util.LinkedHashMap;
import java.util.Map;

public class UMSsoHandler {
	public static final Map<String, UMSsoHandler> REGISTERED = new LinkedHashMap<String, UMSsoHandler>();

	protected String platform;

	protected UMSsoHandler(String platform) {
		this.platform = platform;
	}

	public void addToSocialSDK() {
		REGISTERED.put(platform, this);
	}
}
