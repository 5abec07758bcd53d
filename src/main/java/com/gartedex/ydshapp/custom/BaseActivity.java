/*
 * Creates a SwipeBackLayout in onCreate and attaches it in onPostCreate, which runs after the
 * subclass's own onCreate has set its content view.
 */
package com.gartedex.ydshapp.custom;

import android.app.Activity;
import android.os.Bundle;

import com.gartedex.ydshapp.lib.SwipeBackLayout;
import com.gartedex.ydshapp.lib.app.SwipeBackActivityBase;
import com.gartedex.ydshapp.unit.Header;

/**
 * 界面基类：头部、参数读取、左边缘滑动返回
 */
public class BaseActivity extends Activity implements SwipeBackActivityBase {
	/** 子类在 setContentView 之后创建 */
	public Header header;
	private SwipeBackLayout mSwipeBackLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSwipeBackLayout = new SwipeBackLayout(this);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		mSwipeBackLayout.attachToActivity(this);
	}

	/** Intent 中的字符串参数，没有时返回 defaultValue */
	public String args(String key, String defaultValue) {
		String value = getIntent().getStringExtra(key);
		// An extra that is present but empty is returned as it is; only a missing extra gets the
		// default.
		return value == null ? defaultValue : value;
	}

	@Override
	public SwipeBackLayout getSwipeBackLayout() {
		return mSwipeBackLayout;
	}

	@Override
	public void setSwipeBackEnable(boolean enable) {
		mSwipeBackLayout.setEnableGesture(enable);
	}

	/**
	 * Called when the swipe gesture completes; finishing the activity is the whole action.
	 */
	@Override
	public void scrollToFinishActivity() {
		finish();
	}
}
