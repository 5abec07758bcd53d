/*
 * ListView that is ready for a pull only when the list is empty, or its first item is visible with
 * its top edge no higher than the list's top padding.
 */
package com.gartedex.ydshapp.unit;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 可下拉刷新的 ListView
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context) {
		return new ListView(context);
	}

	@Override
	protected boolean isReadyForPull() {
		// Checking the first child's top catches a first row that is partly scrolled off, where
		// position 0 alone would still count as ready.
		return mRefreshableView.getFirstVisiblePosition() == 0
				&& (mRefreshableView.getChildCount() == 0 || mRefreshableView
						.getChildAt(0).getTop() >= mRefreshableView.getPaddingTop());
	}
}
