/*
 * Only routes: it reads the "strUrl" extra, forwards at once to another screen, then finishes so
 * it does not stay on the back stack.
 */
package com.gartedex.ydshapp.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.gartedex.ydshapp.R;

/**
 * 查看通告页面
 */
public class ShowNoticeActivity extends Activity {

	private String m_urlStr = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_notice);
		getputExtra();
	}
	/**
	 * 获取intent的公告网址，有网址则跳转到网页页面，否则跳转到主页
	 */
	private void getputExtra() {
		Intent intent = getIntent();
		m_urlStr = intent.getStringExtra("strUrl");
		// A non-empty URL opens MainActivity on that page with a label header; a null or empty one
		// opens the tabbed home with a search header.
		if (m_urlStr != null && !m_urlStr.equals("")) {
			// 跳转到网页的页面
			Intent intentNotice = new Intent();
			intentNotice.setClass(ShowNoticeActivity.this,
					MainActivity.class);
			intentNotice.putExtra("isMainTab", false);
			intentNotice.putExtra("headerType", "lable");
			intentNotice.putExtra("footerType", "visiable");
			intentNotice.putExtra("url", m_urlStr);
			startActivity(intentNotice);
			finish();
		} else {
			Intent intentTab = new Intent(this, TabMainActivity.class);
			intentTab.putExtra("headerType", "search");
			intentTab.putExtra("footerType", "visiable");
			startActivity(intentTab);
			finish();
		}
	}

}
