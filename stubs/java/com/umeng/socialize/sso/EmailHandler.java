// Stand-in for Umeng social share: the email platform handler.
package com.umeng.socialize.sso;

public class EmailHandler extends UMSsoHandler {
	public EmailHandler() {
		super("email");
	}
}
