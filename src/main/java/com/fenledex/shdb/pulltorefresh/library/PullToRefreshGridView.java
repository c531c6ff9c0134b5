/*
 * Supplies a plain GridView, built from this view's XML attributes, as the inner view; the
 * scroll-end checks and forwarding come from PullToRefreshAdapterViewBase.
 */
package com.fenledex.shdb.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * A pull-to-refresh GridView; XML attributes such as numColumns apply to the grid.
 */
public class PullToRefreshGridView extends PullToRefreshAdapterViewBase<GridView> {

	public PullToRefreshGridView(Context context) {
		super(context);
	}

	public PullToRefreshGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected GridView createRefreshableView(Context context, AttributeSet attrs) {
		return new GridView(context, attrs);
	}
}
