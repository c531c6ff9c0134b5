/*
 * Wraps a ScrollView whose scroll offset is both tested for pull readiness and reported to an
 * optional HeadScroll callback on every scroll change.
 */
package com.fenledex.shdb.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

import com.fenledex.shdb.interf.HeadScroll;

/**
 * A pull-to-refresh ScrollView; children declared in XML go into the ScrollView.
 */
public class PullToRefreshScrollView extends PullToRefreshBase<ScrollView> {

	private HeadScroll mHeadScroll;

	public PullToRefreshScrollView(Context context) {
		super(context);
	}

	public PullToRefreshScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ScrollView createRefreshableView(Context context, AttributeSet attrs) {
		return new ScrollView(context, attrs) {
			@Override
			protected void onScrollChanged(int l, int t, int oldl, int oldt) {
				super.onScrollChanged(l, t, oldl, oldt);
				if (mHeadScroll != null) {
					// t is the new vertical offset in px, passed on unchanged.
					mHeadScroll.setHeadScrollHeight(t);
				}
			}
		};
	}

	/**
	 * 滚动监听: the callback gets the vertical scroll offset (px) on each change; it replaces the
	 * previous one.
	 */
	public void getHeadScroll(HeadScroll headScroll) {
		mHeadScroll = headScroll;
	}

	@Override
	protected boolean isReadyForPullStart() {
		return mRefreshableView.getScrollY() == 0;
	}

	@Override
	protected boolean isReadyForPullEnd() {
		View child = mRefreshableView.getChildAt(0);
		// Ready at the end once the visible bottom reaches the child's height. Example: a view 800
		// px high holding a 2000 px child is ready at scrollY 1200.
		return child == null || mRefreshableView.getScrollY() + mRefreshableView.getHeight() >= child.getHeight();
	}
}
