// Stand-in for Umeng social share: openShare hands on to Android's share chooser (ACTION_SEND text/plain,
// EXTRA_TEXT = the share content, EXTRA_SUBJECT = the title of the last content object set).
package com.umeng.socialize.controller;

import android.app.Activity;
import android.content.Intent;

import com.umeng.socialize.media.BaseShareContent;
import com.umeng.socialize.media.UMImage;

public class UMSocialService {
	private String shareContent;
	private UMImage shareImage;
	private BaseShareContent shareMedia;

	public void setShareContent(String content) {
		shareContent = content;
	}

	public void setShareMedia(UMImage image) {
		shareImage = image;
	}

	public void setShareMedia(BaseShareContent media) {
		shareMedia = media;
	}

	/** The chooser lists the apps that take text; the second argument has no meaning for it. */
	public void openShare(Activity activity, boolean flag) {
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		// Only text goes out: the UMImage and the link are never sent, while Umeng's panel shares
		// them too.
		send.putExtra(Intent.EXTRA_TEXT, shareContent);
		if (shareMedia != null && shareMedia.getTitle() != null) {
			send.putExtra(Intent.EXTRA_SUBJECT, shareMedia.getTitle());
		}
		activity.startActivity(Intent.createChooser(send, null));
	}
}
