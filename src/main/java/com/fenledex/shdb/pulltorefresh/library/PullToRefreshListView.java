/*
 * Supplies a ListView as the inner view and puts the header and footer inside the list instead of
 * around it, so they scroll with the rows.
 */
package com.fenledex.shdb.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A pull-to-refresh ListView. Header and footer are the list's own header and footer views, so
 * item positions count the header (the first row is position 1).
 */
public class PullToRefreshListView extends PullToRefreshAdapterViewBase<ListView> {

	public PullToRefreshListView(Context context) {
		super(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		return new ListView(context, attrs);
	}

	@Override
	void addLoadingLayouts(LoadingLayout header, LoadingLayout footer) {
		// false marks them not selectable. getCount includes them, so the base class's end check
		// compares against the footer's position.
		mRefreshableView.addHeaderView(header, null, false);
		mRefreshableView.addFooterView(footer, null, false);
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}
}
