/*
 * Adds list and grid behaviour on top of PullToRefreshBase: it forwards calls to the inner
 * AbsListView and decides from the visible children when a pull may start at either end.
 */
package com.fenledex.shdb.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * The list and grid flavours: adapter, item clicks, empty view and the last-item callback go to
 * the inner AbsListView.
 */
public abstract class PullToRefreshAdapterViewBase<T extends AbsListView> extends PullToRefreshBase<T> {

	/**
	 * Whether the last item was visible at the previous scroll callback; the listener fires only
	 * on the change from false to true.
	 */
	private boolean mLastItemVisible;

	public PullToRefreshAdapterViewBase(Context context) {
		super(context);
	}

	public PullToRefreshAdapterViewBase(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdapter(ListAdapter adapter) {
		mRefreshableView.setAdapter(adapter);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		mRefreshableView.setOnItemClickListener(listener);
	}

	public void setEmptyView(View emptyView) {
		mRefreshableView.setEmptyView(emptyView);
	}

	/**
	 * The listener is called each time the last item comes into view.
	 */
	public void setOnLastItemVisibleListener(final OnLastItemVisibleListener listener) {
		// This takes the inner view's single scroll listener slot, replacing any listener set on
		// it before. Example: 20 items, 15 the first visible and 5 shown gives 15 + 5 >= 20, so
		// the callback fires once and not again until the end scrolls away.
		mRefreshableView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int first, int visible, int total) {
				boolean last = total > 0 && first + visible >= total;
				if (last && !mLastItemVisible && listener != null) {
					listener.onLastItemVisible();
				}
				mLastItemVisible = last;
			}
		});
	}

	@Override
	protected boolean isReadyForPullStart() {
		T v = mRefreshableView;
		// An empty view is ready at once; otherwise the first item must be showing with its top
		// not above the top padding.
		return v.getChildCount() == 0
				|| v.getFirstVisiblePosition() == 0 && v.getChildAt(0).getTop() >= v.getPaddingTop();
	}

	@Override
	protected boolean isReadyForPullEnd() {
		T v = mRefreshableView;
		int n = v.getChildCount();
		return n == 0 || v.getLastVisiblePosition() == v.getCount() - 1
				&& v.getChildAt(n - 1).getBottom() <= v.getHeight() - v.getPaddingBottom();
	}
}
