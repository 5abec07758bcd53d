/*
 * WebView version: ready for a pull when the page is scrolled to the top.
 */
package com.gartedex.ydshapp.unit;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * 可下拉刷新的 WebView；默认下拉时重新加载当前页面（同 MyWebView.reRefreshWebView 的 reload）。
 */
public class PullToRefreshWebView extends PullToRefreshBase<WebView> {

	public PullToRefreshWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The default listener reloads the page unless a caller replaces it. onRefreshComplete
		// must still be called, or the view stays in the refreshing state and ignores pulls.
		setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh() {
				getRefreshableView().reload();
			}
		});
	}

	@Override
	protected WebView createRefreshableView(Context context) {
		return new WebView(context);
	}

	@Override
	protected boolean isReadyForPull() {
		return mRefreshableView.getScrollY() == 0;
	}
}
