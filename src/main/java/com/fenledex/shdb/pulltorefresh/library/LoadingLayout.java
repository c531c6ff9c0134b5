/*
 * Shows pull feedback at either end of a pull-to-refresh view. The owner drives it: pull while the
 * finger moves, refreshing once a refresh starts, and reset when the refresh ends or the pull is
 * dropped. Labels set through the ILoadingLayout setters are stored and appear only at the next
 * pull or refresh. proxy lets one call reach the header, the footer or both.
 */
package com.fenledex.shdb.pulltorefresh.library;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The header or footer of a pull-to-refresh view: icon, state label and last-updated line. Its
 * content stays hidden (zero height) until a pull or a refresh shows it.
 */
class LoadingLayout extends LinearLayout implements ILoadingLayout {

	private final ImageView mIcon;
	private final TextView mLabel;
	private final TextView mLastUpdated;
	private CharSequence mPullLabel;
	private CharSequence mReleaseLabel;
	private CharSequence mRefreshingLabel;

	LoadingLayout(Context context, boolean start) {
		super(context);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER);
		mIcon = new ImageView(context);
		mLabel = new TextView(context);
		mLastUpdated = new TextView(context);
		addView(mIcon);
		addView(mLabel);
		addView(mLastUpdated);
		// start chooses the header's pull-down wording; the footer gets the pull-up wording.
		mPullLabel = start ? "下拉刷新" : "上拉加载";
		mReleaseLabel = start ? "松开刷新" : "松开加载";
		mRefreshingLabel = start ? "正在刷新..." : "正在加载...";
		reset();
	}

	/**
	 * 拉动中: the pull label, or the release label once past the threshold, this many px high
	 */
	void pull(int distance, boolean release) {
		show(release ? mReleaseLabel : mPullLabel);
		// The minimum height follows the finger, so the layout grows as the pull lengthens; reset
		// puts it back to 0.
		setMinimumHeight(distance);
	}

	/**
	 * 刷新中
	 */
	void refreshing() {
		show(mRefreshingLabel);
	}

	/**
	 * Hides the content again.
	 */
	void reset() {
		setMinimumHeight(0);
		for (int i = 0; i < getChildCount(); i++) {
			// With every child gone and a minimum height of 0, a wrap-content header or footer
			// takes no space.
			getChildAt(i).setVisibility(GONE);
		}
	}

	/** A null label, drawable or last-updated text leaves its line out. */
	private void show(CharSequence label) {
		mLabel.setText(label);
		mLabel.setVisibility(label == null ? GONE : VISIBLE);
		// The icon and last-updated line are checked again on each show, so a drawable or text set
		// later appears at the next pull.
		mIcon.setVisibility(mIcon.getDrawable() == null ? GONE : VISIBLE);
		mLastUpdated.setVisibility(TextUtils.isEmpty(mLastUpdated.getText()) ? GONE : VISIBLE);
	}

	@Override
	public void setLastUpdatedLabel(CharSequence label) {
		// Not shown until the next pull or refresh calls show; an empty label hides the line.
		mLastUpdated.setText(label);
	}

	@Override
	public void setLoadingDrawable(Drawable drawable) {
		mIcon.setImageDrawable(drawable);
	}

	@Override
	public void setPullLabel(CharSequence pullLabel) {
		mPullLabel = pullLabel;
	}

	@Override
	public void setRefreshingLabel(CharSequence refreshingLabel) {
		mRefreshingLabel = refreshingLabel;
	}

	@Override
	public void setReleaseLabel(CharSequence releaseLabel) {
		mReleaseLabel = releaseLabel;
	}

	@Override
	public void setTextTypeface(Typeface tf) {
		mLabel.setTypeface(tf);
		mLastUpdated.setTypeface(tf);
	}

	/**
	 * An ILoadingLayout that passes each setter on to the given layouts (nulls skipped).
	 */
	static ILoadingLayout proxy(final LoadingLayout... layouts) {
		return new ILoadingLayout() {
			@Override
			public void setLastUpdatedLabel(CharSequence label) {
				// A null slot stands for an excluded end, so the same proxy code serves header
				// only, footer only or both.
				for (LoadingLayout l : layouts) if (l != null) l.setLastUpdatedLabel(label);
			}

			@Override
			public void setLoadingDrawable(Drawable drawable) {
				for (LoadingLayout l : layouts) if (l != null) l.setLoadingDrawable(drawable);
			}

			@Override
			public void setPullLabel(CharSequence pullLabel) {
				for (LoadingLayout l : layouts) if (l != null) l.setPullLabel(pullLabel);
			}

			@Override
			public void setRefreshingLabel(CharSequence refreshingLabel) {
				for (LoadingLayout l : layouts) if (l != null) l.setRefreshingLabel(refreshingLabel);
			}

			@Override
			public void setReleaseLabel(CharSequence releaseLabel) {
				for (LoadingLayout l : layouts) if (l != null) l.setReleaseLabel(releaseLabel);
			}

			@Override
			public void setTextTypeface(Typeface tf) {
				for (LoadingLayout l : layouts) if (l != null) l.setTextTypeface(tf);
			}
		};
	}
}
