/*
 * Declares what a swipe-back activity exposes: layout, enable switch, scroll-to-finish.
 */
package com.gartedex.ydshapp.lib.app;

import com.gartedex.ydshapp.lib.SwipeBackLayout;

public interface SwipeBackActivityBase {

	public SwipeBackLayout getSwipeBackLayout();

	public void setSwipeBackEnable(boolean enable);

	public void scrollToFinishActivity();

}
