/*
 * Swipe-to-close for an activity. attachToActivity moves the window content under this layout.
 * onInterceptTouchEvent claims a gesture that starts within 20 dp of the left edge and moves
 * mostly rightward, and onTouchEvent finishes the activity on release. mTracking carries the
 * gesture state between the two handlers.
 */
package com.gartedex.ydshapp.lib;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Wraps an activity's content; a swipe that starts at the left edge and moves right more than a
 * third of the width finishes the activity.
 */
public class SwipeBackLayout extends FrameLayout {
	private boolean mEnable = true;
	private boolean mTracking;
	private float mDownX, mDownY;
	private final int mEdgeSize;
	private final int mTouchSlop;

	public SwipeBackLayout(Context context) {
		super(context);
		// 20 dp in pixels, e.g. 60 px at density 3.
		mEdgeSize = (int) (20 * getResources().getDisplayMetrics().density);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setEnableGesture(boolean enable) {
		mEnable = enable;
	}

	/** 把窗口内容放进本布局 */
	public void attachToActivity(Activity activity) {
		// Must be called after setContentView, since it moves the decor view's first child under
		// this layout and adds this layout to the decor view.
		ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
		View content = decor.getChildAt(0);
		decor.removeView(content);
		addView(content);
		decor.addView(this);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!mEnable) {
			return false;
		}
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mDownX = ev.getX();
			mDownY = ev.getY();
			// Every new touch resets tracking, so a gesture that starts beyond the edge is not
			// intercepted.
			mTracking = mDownX < mEdgeSize;
		} else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
			float dx = ev.getX() - mDownX;
			// 从左边缘开始、以水平方向为主的滑动才拦截
			return mTracking && dx > mTouchSlop && dx > Math.abs(ev.getY() - mDownY);
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!mEnable || !mTracking) {
			return false;
		}
		if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
			mTracking = false;
			// The release must be more than a third of the width right of the down point. Example:
			// on a 1080 px view it must be more than 360 px.
			if (ev.getX() - mDownX > getWidth() / 3) {
				((Activity) getContext()).finish();
			}
		} else if (ev.getActionMasked() == MotionEvent.ACTION_CANCEL) {
			mTracking = false;
		}
		// Consumes every event of a tracked gesture.
		return true;
	}
}
