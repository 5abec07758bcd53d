// Stand-in for Umeng social share: what one platform's content object holds (title, text, image, link).
package com.umeng.socialize.media;

public class BaseShareContent {
	private String title;
	private String shareContent;
	private UMImage shareImage;
	private String targetUrl;

	public String getTitle() { return title; }
	public void setTitle(String title) { this.title = title; }
	public void setShareContent(String shareContent) { this.shareContent = shareContent; }
	public void setShareImage(UMImage shareImage) { this.shareImage = shareImage; }
	public void setTargetUrl(String targetUrl) { this.targetUrl = targetUrl; }
}
