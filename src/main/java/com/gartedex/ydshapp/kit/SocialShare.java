/*
 * Opens the social share panel for one title, text, image URL and link across QQ, Qzone, email,
 * WeChat chats and moments, Yixin and Laiwang. The constructor only stores the values. show sets
 * default text and image on the UMSocialService, adds a handler for each platform, and attaches
 * per-platform content objects that carry the title, text, image and link. The panel opens at the
 * end.
 */
package com.gartedex.ydshapp.kit;

import android.app.Activity;

import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.laiwang.controller.UMLWHandler;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.EmailHandler;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;
import com.umeng.socialize.yixin.controller.UMYXHandler;
import com.gartedex.ydshapp.R;

public class SocialShare {
	private String mytitle;
	private String mycontent;
	private String myimgurl;
	private String mytargeturl;
	private Activity myactivity;

	/**
	 * Obtained from the SDK factory under the "com.umeng.share" descriptor when the object is
	 * built; show puts all content on it.
	 */
	final UMSocialService mController = UMServiceFactory.getUMSocialService(
			"com.umeng.share");

	public SocialShare(Activity ma, String title, String content,
			String imgurl, String targeturl) {
		myactivity = ma;
		mytitle = title;
		mycontent = content;
		myimgurl = imgurl;
		mytargeturl = targeturl;
	}

	public void show() {
		// One image object built from the URL is reused for the default media and for each
		// platform content object.
		UMImage shareImage = new UMImage(myactivity, myimgurl);
		
		// The default text carries the link after a space, while the content objects below hold
		// the link separately through setTargetUrl.
		mController.setShareContent(mycontent+" "+mytargeturl);
		mController.setShareMedia(shareImage);
		// 1.qq
		// 添加QQ支持, 并且设置QQ分享内容的target url
		UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(myactivity,
				"YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
		qqSsoHandler.addToSocialSDK();

		QQShareContent qqShareContent = new QQShareContent();
		qqShareContent.setTitle(mytitle);
		qqShareContent.setShareContent(mycontent);
		qqShareContent.setShareImage(shareImage);
		qqShareContent.setTargetUrl(mytargeturl);
		mController.setShareMedia(qqShareContent);

		// 2.qzong
		// 参数1为当前Activity， 参数2为开发者在QQ互联申请的APP ID，参数3为开发者在QQ互联申请的APP kEY.
		QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(myactivity,
				"YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
		qZoneSsoHandler.addToSocialSDK(); 
		QZoneShareContent qzone = new QZoneShareContent();
		qzone.setTitle(mytitle);
		qzone.setShareContent(mycontent);
		qzone.setShareImage(shareImage);
		qzone.setTargetUrl(mytargeturl);
		mController.setShareMedia(qzone);

		// 3.email
		new EmailHandler().addToSocialSDK();
		
		// 4.weixin 
		String appID = "YOUR_WEIXIN_APP_ID";
		// 添加微信平台
		UMWXHandler wxHandler = new UMWXHandler(myactivity, appID);
		wxHandler.addToSocialSDK();
		// 添加微信朋友圈
		UMWXHandler wxCircleHandler = new UMWXHandler(myactivity, appID);
		// A second WeChat handler with setToCircle(true) adds moments as its own target, using the
		// same app id.
		wxCircleHandler.setToCircle(true);
		wxCircleHandler.addToSocialSDK();

		WeiXinShareContent weixinContent = new WeiXinShareContent();
		weixinContent.setTitle(mytitle);
		weixinContent.setShareImage(shareImage);
		weixinContent.setShareContent(mycontent);
		weixinContent.setTargetUrl(mytargeturl);
		mController.setShareMedia(weixinContent);
		
		//微信朋友圈
		CircleShareContent circleMedia = new CircleShareContent();
		circleMedia.setTitle(mytitle);
		circleMedia.setShareContent(mycontent);
		circleMedia.setShareImage(shareImage);
		circleMedia.setTargetUrl(mytargeturl);
		mController.setShareMedia(circleMedia);

		// 5. yixin
		// 添加易信平台
		UMYXHandler yixinHandler = new UMYXHandler(myactivity,
				"YOUR_YIXIN_APP_ID");
		// The loading dialog is turned off only for the Yixin chat handler; the circle handler
		// keeps its default.
		yixinHandler.enableLoadingDialog(false);
		yixinHandler.addToSocialSDK();
		// 添加易信朋友圈平台
		UMYXHandler yxCircleHandler = new UMYXHandler(myactivity,
				"YOUR_YIXIN_APP_ID");
		yxCircleHandler.setToCircle(true);
		yxCircleHandler.addToSocialSDK();
		// 6. laiwang
		UMLWHandler umlwHandler = new UMLWHandler(myactivity,
				"YOUR_LAIWANG_APP_ID",
				"YOUR_LAIWANG_APP_SECRET");
		umlwHandler.addToSocialSDK();
		// Both Laiwang handlers take the app_name string resource as the message source.
		umlwHandler.setMessageFrom(myactivity.getResources().getString(R.string.app_name));
		UMLWHandler umlwDynamicHandler = new UMLWHandler(myactivity,
				"YOUR_LAIWANG_APP_ID",
				"YOUR_LAIWANG_APP_SECRET");
		umlwDynamicHandler.addToSocialSDK();
		umlwDynamicHandler.setMessageFrom(myactivity.getResources().getString(R.string.app_name));
		
		// Opens the panel after every handler and content object above is in place; calling show
		// again builds and adds all handlers anew.
		mController.openShare(myactivity, false);
	}
}
