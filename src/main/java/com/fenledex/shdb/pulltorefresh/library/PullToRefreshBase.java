/*
 * Runs the pull gesture for all pull-to-refresh views. Subclasses supply the inner view and say
 * when it is scrolled to an end. This class watches touches and takes them from the inner view
 * once a pull at a ready end passes the touch slop. It grows the header or footer with the finger,
 * and on release past the threshold it calls setRefreshing, which notifies the listener.
 * onRefreshComplete is the caller's half: it hides both ends again.
 */
package com.fenledex.shdb.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

/**
 * Stands in for the pull-to-refresh library's base view: a vertical layout of header, refreshable
 * view and footer. A pull down at the top (or up at the end) past a threshold shows the refreshing
 * label and calls the listener; onRefreshComplete hides it again.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	/** Which pulls may start a refresh. */
	public enum Mode {
		PULL_FROM_START, PULL_FROM_END, BOTH
	}

	/** Called for a refresh from either end. */
	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	/** Called with the direction of the refresh. */
	public interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	/** Called when the last item of a list or grid comes into view. */
	public interface OnLastItemVisibleListener {
		void onLastItemVisible();
	}

	/** Pull (dp) past which letting go refreshes. */
	private static final int THRESHOLD_DP = 50;

	protected final T mRefreshableView;
	private final LoadingLayout mHeader;
	private final LoadingLayout mFooter;
	/**
	 * Distance in px a finger must move before a touch counts as a pull rather than a tap.
	 */
	private final int mTouchSlop;
	/**
	 * THRESHOLD_DP converted to px; at density 3 it is 150 px.
	 */
	private final int mThreshold;
	private Mode mMode = Mode.BOTH;
	private OnRefreshListener<T> mListener;
	private OnRefreshListener2<T> mListener2;
	/**
	 * True from setRefreshing until onRefreshComplete; while it is set, no new pull can start.
	 */
	private boolean mRefreshing;
	private boolean mHeaderShown;
	private boolean mFooterShown;
	/** 1 pulling down from the start, -1 pulling up from the end, 0 not pulling. */
	private int mPull;
	private float mDownY;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mThreshold = (int) (THRESHOLD_DP * getResources().getDisplayMetrics().density);
		mHeader = new LoadingLayout(context, true);
		mFooter = new LoadingLayout(context, false);
		// The inner view takes the XML attributes (numColumns, divider, ...) but not the id.
		mRefreshableView = createRefreshableView(context, attrs);
		// Clearing the inner id leaves the XML id to this outer view alone, so no two views in the
		// tree share it.
		mRefreshableView.setId(View.NO_ID);
		addLoadingLayouts(mHeader, mFooter);
	}

	/** 创建内部可刷新的View */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** Whether the inner view is scrolled to its start. */
	protected abstract boolean isReadyForPullStart();

	/** Whether the inner view is scrolled to its end. */
	protected abstract boolean isReadyForPullEnd();

	/** Places header, refreshable view and footer one under the other. */
	void addLoadingLayouts(LoadingLayout header, LoadingLayout footer) {
		super.addView(header, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		// Height 0 with weight 1 lets the inner view take whatever height the header and footer
		// leave.
		super.addView(mRefreshableView, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
		super.addView(footer, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	/** Children declared in XML (or added later) go into the refreshable view. */
	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		// AdapterViews reject addView, so for lists and grids the child stays on this layout
		// instead.
		if (mRefreshableView instanceof ViewGroup && !(mRefreshableView instanceof AdapterView)) {
			((ViewGroup) mRefreshableView).addView(child, index, params);
		} else {
			super.addView(child, index, params);
		}
	}

	public T getRefreshableView() {
		return mRefreshableView;
	}

	public void setMode(Mode mode) {
		mMode = mode;
	}

	/** Replaces any OnRefreshListener2. */
	public void setOnRefreshListener(OnRefreshListener<T> listener) {
		mListener = listener;
		mListener2 = null;
	}

	/** Replaces any OnRefreshListener. */
	public void setOnRefreshListener(OnRefreshListener2<T> listener) {
		mListener2 = listener;
		mListener = null;
	}

	/** Whether the last refresh came from the start (pull down). */
	public boolean isHeaderShown() {
		return mHeaderShown;
	}

	/** Whether the last refresh came from the end (pull up). */
	public boolean isFooterShown() {
		return mFooterShown;
	}

	public ILoadingLayout getLoadingLayoutProxy() {
		return getLoadingLayoutProxy(true, true);
	}

	/** Setters on the result go to the header (start) and/or the footer (end). */
	public ILoadingLayout getLoadingLayoutProxy(boolean includeStart, boolean includeEnd) {
		return LoadingLayout.proxy(includeStart ? mHeader : null, includeEnd ? mFooter : null);
	}

	/**
	 * Starts a refresh as a pull would: from the end (pull up) or from the start (pull down).
	 */
	public void setRefreshing(boolean fromEnd) {
		mRefreshing = true;
		mHeaderShown = !fromEnd;
		mFooterShown = fromEnd;
		(fromEnd ? mFooter : mHeader).refreshing();
		// OnRefreshListener2 wins when set, since it can tell the direction; the setters keep only
		// one of the two listeners anyway.
		if (mListener2 != null) {
			if (fromEnd) {
				mListener2.onPullUpToRefresh(this);
			} else {
				mListener2.onPullDownToRefresh(this);
			}
		} else if (mListener != null) {
			mListener.onRefresh(this);
		}
	}

	/** Ends the refresh; safe when none runs. The direction flags stay as they were. */
	public void onRefreshComplete() {
		mRefreshing = false;
		mHeader.reset();
		mFooter.reset();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return track(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		track(ev);
		// With no pull under way, only ACTION_DOWN is claimed, so the later moves of a touch that
		// no child took still come here and can turn into a pull.
		if (mPull == 0) {
			return ev.getActionMasked() == MotionEvent.ACTION_DOWN;
		}
		LoadingLayout layout = mPull > 0 ? mHeader : mFooter;
		// Half the finger travel, so the header grows at half speed. Example: a 320 px drag gives
		// 160 px, past a 150 px threshold.
		int distance = (int) Math.abs(ev.getY() - mDownY) / 2;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			layout.pull(distance, distance >= mThreshold);
			break;
		case MotionEvent.ACTION_UP:
			// The pull ends before the refresh starts, so reset runs first and setRefreshing then
			// shows the refreshing label on the cleared layout.
			boolean fromEnd = mPull < 0;
			mPull = 0;
			layout.reset();
			if (distance >= mThreshold) {
				setRefreshing(fromEnd);
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			mPull = 0;
			layout.reset();
			break;
		}
		return true;
	}

	/** Notes where a touch began and whether it has become a pull; true while pulling. */
	private boolean track(MotionEvent ev) {
		// Every new touch forgets the previous pull and records where it starts.
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mDownY = ev.getY();
			mPull = 0;
		} else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && mPull == 0 && !mRefreshing) {
			float dy = ev.getY() - mDownY;
			if (dy > mTouchSlop && mMode != Mode.PULL_FROM_END && isReadyForPullStart()) {
				mPull = 1;
			} else if (-dy > mTouchSlop && mMode != Mode.PULL_FROM_START && isReadyForPullEnd()) {
				mPull = -1;
			}
		}
		// Returning true from onInterceptTouchEvent takes the rest of the gesture away from the
		// inner view.
		return mPull != 0;
	}
}
