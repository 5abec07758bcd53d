package com.gartedex.ydshapp.unit;

import android.view.View;

/**
 * Keeps the public empty-view setter apart from the one acting on the wrapped list.
 */
public interface EmptyViewMethodAccessor {

	/**
	 * Sets the view to show if the list is empty
	 */
	public void setEmptyView(View emptyView);

	/**
	 * Sets the internal empty view of the underlying list.
	 */
	public void setEmptyViewInternal(View emptyView);

}
