/*
 * Pull-to-refresh frame around a child view supplied by createRefreshableView.
 * onInterceptTouchEvent records the starting Y only when isReadyForPull reports that the child is
 * at its top, and takes over once the finger moves down more than a sixth of the threshold.
 * onTouchEvent then scrolls this layout by half the drag distance. On release past the threshold
 * it holds the content at the threshold and calls the listener; the content stays there until
 * onRefreshComplete.
 */
package com.gartedex.ydshapp.unit;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * 下拉刷新容器：内容视图滚到顶部时向下拉过阈值后松手，回调 OnRefreshListener。
 * 刷新期间保持下拉位置，onRefreshComplete() 后复位。
 */
public abstract class PullToRefreshBase<T extends View> extends FrameLayout {

	public interface OnRefreshListener {
		public void onRefresh();
	}

	/**
	 * Package-private so that subclasses' isReadyForPull can read it.
	 */
	T mRefreshableView;
	private OnRefreshListener mOnRefreshListener;
	private boolean mPullToRefreshEnabled = true;
	private boolean mRefreshing = false;
	/**
	 * -1 means no pull is in progress; any other value is the Y where the pull began.
	 */
	private float mInitialY = -1;
	private int mThreshold;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 60 dp in pixels: the offset at which a release triggers a refresh, and the distance the
		// content stays pulled down during the refresh.
		mThreshold = (int) (60 * context.getResources().getDisplayMetrics().density);
		mRefreshableView = createRefreshableView(context);
		// Built inside the base constructor, so a subclass's createRefreshableView runs before
		// that subclass's own fields are initialized.
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
	}

	/** 创建被包裹的内容视图 */
	protected abstract T createRefreshableView(Context context);

	/** 内容视图是否已在顶部，可以开始下拉 */
	protected abstract boolean isReadyForPull();

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mOnRefreshListener = listener;
	}

	public void setPullToRefreshEnabled(boolean enable) {
		mPullToRefreshEnabled = enable;
	}

	public void onRefreshComplete() {
		mRefreshing = false;
		scrollTo(0, 0);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// While a refresh runs, touches go straight to the child so the list or page stays usable.
		if (!mPullToRefreshEnabled || mRefreshing) {
			return false;
		}
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mInitialY = isReadyForPull() ? ev.getY() : -1;
		}
		// 从顶部向下拖过阈值的六分之一时接管事件
		return ev.getAction() == MotionEvent.ACTION_MOVE && mInitialY >= 0
				&& ev.getY() - mInitialY > mThreshold / 6;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!mPullToRefreshEnabled || mRefreshing) {
			return false;
		}
		// Half the drag distance. Example: with a threshold of 120 px (60 dp at density 2), the
		// finger must travel at least 240 px for a release to trigger.
		int offset = (int) (ev.getY() - mInitialY) / 2;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Reached only when no child handled the down event.
			if (!isReadyForPull()) {
				return false;
			}
			mInitialY = ev.getY();
			return true;
		case MotionEvent.ACTION_MOVE:
			if (mInitialY >= 0) {
				// Upward drags are clamped to 0, so the content does not move above its rest
				// position.
				scrollTo(0, -Math.max(offset, 0));
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// CANCEL always snaps back, even when pulled far enough; only UP can start a refresh.
			boolean pulled = mInitialY >= 0 && offset >= mThreshold;
			mInitialY = -1;
			if (ev.getAction() == MotionEvent.ACTION_UP && pulled) {
				mRefreshing = true;
				scrollTo(0, -mThreshold);
				// A listener must be set before the user can complete a pull.
				mOnRefreshListener.onRefresh();
			} else {
				scrollTo(0, 0);
			}
			return true;
		}
		return false;
	}
}
