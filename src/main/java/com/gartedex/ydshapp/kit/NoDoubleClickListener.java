/*
 * Passes clicks to onNoDoubleClick at most once per second, per listener instance.
 */
package com.gartedex.ydshapp.kit;

import android.view.View;

/**
 * 忽略距上次有效点击不到 1 秒的点击
 */
public abstract class NoDoubleClickListener implements View.OnClickListener {

	private static final int MIN_CLICK_DELAY_TIME = 1000;
	private long lastClickTime = 0;

	@Override
	public void onClick(View v) {
		long currentTime = System.currentTimeMillis();
		// The comparison is strictly greater: a click exactly 1000 ms after the last accepted one
		// is ignored. Rejected clicks do not move lastClickTime.
		if (currentTime - lastClickTime > MIN_CLICK_DELAY_TIME) {
			lastClickTime = currentTime;
			onNoDoubleClick(v);
		}
	}

	public abstract void onNoDoubleClick(View v);
}
