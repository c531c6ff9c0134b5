/*
 * Holds one static reference each for a pull-to-refresh scroll view, grid view and list view, set
 * by whichever constructor runs. Static methods then restyle those views' loading layouts. Because
 * the fields are static, constructing with a new view replaces the one all later calls use. A
 * method for a view type whose constructor has not run throws NullPointerException. The
 * refreshNull methods blank the labels. The others set texts on the start-side layout (true,
 * false), the end-side layout (false, true) or both (true, true), and stamp the start side with
 * DateHelper.getCurrentDate() at call time.
 */
package com.fenledex.shdb.util;

import com.fenledex.shdb.pulltorefresh.library.PullToRefreshGridView;
import com.fenledex.shdb.pulltorefresh.library.PullToRefreshListView;
import com.fenledex.shdb.pulltorefresh.library.PullToRefreshScrollView;

/**
 * 自定义刷新样式
 * 					*/
public class CustomRefreshStyle {
	/**
	 * These fields are shared by every instance, so the last constructor call for each view type
	 * wins.
	 */
	public static PullToRefreshScrollView pull_refresh_scrollview;
	public static PullToRefreshGridView pull_refresh_gridview;
	public static PullToRefreshListView pull_refresh_listview;
	
	
	
	/**
	 * Constructing only stores the view. A refresh method must be called afterwards to apply any
	 * labels.
	 */
	public CustomRefreshStyle(PullToRefreshScrollView pull_refresh_scrollview) {
		CustomRefreshStyle.pull_refresh_scrollview = pull_refresh_scrollview;
	}




	public CustomRefreshStyle(PullToRefreshGridView pull_refresh_gridview) {
		CustomRefreshStyle.pull_refresh_gridview = pull_refresh_gridview;
	}




	public CustomRefreshStyle(PullToRefreshListView pull_refresh_listview) {
		CustomRefreshStyle.pull_refresh_listview = pull_refresh_listview;
	}


	/**
	 * 刷新的时候不显现文字
	 * */
	public static void refreshNullScrollView() {
		// The no-argument proxy covers both ends. The last-updated label gets a single space
		// instead of null, while the other labels and the loading drawable are nulled.
		pull_refresh_scrollview.getLoadingLayoutProxy().setLastUpdatedLabel(
				" ");
		pull_refresh_scrollview.getLoadingLayoutProxy().setPullLabel(
				null);
		pull_refresh_scrollview.getLoadingLayoutProxy().setReleaseLabel(
				null);
		pull_refresh_scrollview.getLoadingLayoutProxy().setLoadingDrawable(null);
		pull_refresh_scrollview.getLoadingLayoutProxy().setRefreshingLabel(null);
		
	
	}
	/**
	 * Applies the same blanking as refreshNullScrollView to the grid view. It needs the grid
	 * constructor to have run first.
	 */
	public static void refreshNullgridview(){
		pull_refresh_gridview.getLoadingLayoutProxy().setLastUpdatedLabel(
				" ");
		pull_refresh_gridview.getLoadingLayoutProxy().setPullLabel(
				null);
		pull_refresh_gridview.getLoadingLayoutProxy().setReleaseLabel(
				null);
		pull_refresh_gridview.getLoadingLayoutProxy().setLoadingDrawable(null);
		pull_refresh_gridview.getLoadingLayoutProxy().setRefreshingLabel(null);
	}
	/**
	 * Applies the same blanking to the list view. It needs the list constructor to have run first.
	 */
	public static void refreshNullListView(){
		pull_refresh_listview.getLoadingLayoutProxy().setLastUpdatedLabel(
				" ");
		pull_refresh_listview.getLoadingLayoutProxy().setPullLabel(
				null);
		pull_refresh_listview.getLoadingLayoutProxy().setReleaseLabel(
				null);
		pull_refresh_listview.getLoadingLayoutProxy().setLoadingDrawable(null);
		pull_refresh_listview.getLoadingLayoutProxy().setRefreshingLabel(null);
	}
		/**
		 * 终极刷新
		 * */
	public static void refreshAllGridView() {

		// The date is read once, when this line runs. Call the method again to move the stamp
		// forward.
		pull_refresh_gridview.getLoadingLayoutProxy(true, false).setLastUpdatedLabel(
				"最后更新: " + DateHelper.getCurrentDate());
		// 设置下拉刷新文本
		pull_refresh_gridview.getLoadingLayoutProxy(true, false).setPullLabel(
				"下拉加载更多数据");
		// 设置释放刷新文本
		pull_refresh_gridview.getLoadingLayoutProxy(true, false).setReleaseLabel(
				"松开马上加载更多");



		// 设置正在刷新文本
		pull_refresh_gridview.getLoadingLayoutProxy(true, true).setRefreshingLabel(
				"小海正在帮你刷新中,不客气");
		// 设置正在加载文本
		pull_refresh_gridview.getLoadingLayoutProxy(false, true).setRefreshingLabel(
				"小海正在帮你加载中");

		// By this point the end-side refreshing label has been set twice: the both-ends call gave
		// it the start text, then the end-only call replaced it. The remaining end-side texts and
		// its drawable are cleared next.
		pull_refresh_gridview.getLoadingLayoutProxy(false, true).setLastUpdatedLabel(
				null);
		pull_refresh_gridview.getLoadingLayoutProxy(false, true).setPullLabel(
				null);
		pull_refresh_gridview.getLoadingLayoutProxy(false, true).setReleaseLabel(
				null);
		pull_refresh_gridview.getLoadingLayoutProxy(false, true).setLoadingDrawable(
				null);
	}

	/**
	 * 终极刷新
	 * */
	public static void refreshAllScrollView() {

		pull_refresh_scrollview.getLoadingLayoutProxy(true, false).setLastUpdatedLabel(
				"最后更新: " + DateHelper.getCurrentDate());
		// 设置下拉刷新文本
		pull_refresh_scrollview.getLoadingLayoutProxy(true, false).setPullLabel(
				"下拉加载更多数据");
		// 设置释放刷新文本
		pull_refresh_scrollview.getLoadingLayoutProxy(true, false).setReleaseLabel(
				"松开马上加载更多");



		// 设置正在刷新文本
		pull_refresh_scrollview.getLoadingLayoutProxy(true, true).setRefreshingLabel(
				"小海正在帮你刷新中,不客气");
		// 设置正在加载文本
		pull_refresh_scrollview.getLoadingLayoutProxy(false, true).setRefreshingLabel(
				"小海正在帮你加载中");

		// As in refreshAllGridView, the end side keeps only its loading text, and its other labels
		// and drawable are cleared.
		pull_refresh_scrollview.getLoadingLayoutProxy(false, true).setLastUpdatedLabel(
				null);
		pull_refresh_scrollview.getLoadingLayoutProxy(false, true).setPullLabel(
				null);
		pull_refresh_scrollview.getLoadingLayoutProxy(false, true).setReleaseLabel(
				null);
		pull_refresh_scrollview.getLoadingLayoutProxy(false, true).setLoadingDrawable(
				null);
		// Unlike the grid version, this also makes the scroll view focusable, including in touch
		// mode.
		pull_refresh_scrollview.setFocusable(true);
		pull_refresh_scrollview.setFocusableInTouchMode(true);

	}

	/**
	 * 局部刷新
	 */
	public static void refreshScrollView() {
		// The start side's pull, refreshing and release labels all show the same text. No cue
		// changes as the user drags past the release point.
		pull_refresh_scrollview.getLoadingLayoutProxy(true, false).setLastUpdatedLabel(
				"最后更新: " + DateHelper.getCurrentDate());
		// 设置下拉刷新文本
		pull_refresh_scrollview.getLoadingLayoutProxy(true, false).setPullLabel(
				"小海正在帮你刷新中,不客气");
		// 设置正在刷新文本和释放刷新文本
		pull_refresh_scrollview.getLoadingLayoutProxy(true, false).setRefreshingLabel(
				"小海正在帮你刷新中,不客气");
		pull_refresh_scrollview.getLoadingLayoutProxy(true, false).setReleaseLabel(
				"小海正在帮你刷新中,不客气");

		// 清空上拉加载的文本

		pull_refresh_scrollview.getLoadingLayoutProxy(false, true).setRefreshingLabel(
				null);
		// The end-side refreshing label was nulled just above. These calls clear the rest, so the
		// end side shows no text.
		pull_refresh_scrollview.getLoadingLayoutProxy(false, true).setLastUpdatedLabel(
				null);
		pull_refresh_scrollview.getLoadingLayoutProxy(false, true).setPullLabel(
				null);
		pull_refresh_scrollview.getLoadingLayoutProxy(false, true).setReleaseLabel(
				null);
		pull_refresh_scrollview.getLoadingLayoutProxy(false, true).setLoadingDrawable(
				null);

	}


	/**
	 * 局部刷新
	 */
	public static void refreshListView() {
		// Sets up the list view's start side like refreshAllGridView does, but sets the refreshing
		// label only on the start side.
		pull_refresh_listview.getLoadingLayoutProxy(true, false).setLastUpdatedLabel(
				"最后更新: " + DateHelper.getCurrentDate());
		// 设置下拉刷新文本
		pull_refresh_listview.getLoadingLayoutProxy(true, false).setPullLabel(
				"下拉加载更多数据");
		// 设置正在刷新文本和释放刷新文本
		pull_refresh_listview.getLoadingLayoutProxy(true, false).setRefreshingLabel(
				"小海正在帮你刷新中,不客气");
		pull_refresh_listview.getLoadingLayoutProxy(true, false).setReleaseLabel(
				"松开马上加载更多");
		// 清空上拉加载的文本
		pull_refresh_listview.getLoadingLayoutProxy(false, true).setRefreshingLabel(
				null);
		// Unlike refreshScrollView, this leaves the end side's loading drawable unchanged.
		pull_refresh_listview.getLoadingLayoutProxy(false, true).setLastUpdatedLabel(
				null);
		pull_refresh_listview.getLoadingLayoutProxy(false, true).setPullLabel(
				null);
		pull_refresh_listview.getLoadingLayoutProxy(false, true).setReleaseLabel(
				null);
	}


	/**
	 * 两个都刷新
	 */
	public static void refreshBothListView() {
		// Unlike refreshListView, this gives the end side its own pull, release and loading texts,
		// so loading more from the end is labeled too.
		pull_refresh_listview.getLoadingLayoutProxy(true, false).setLastUpdatedLabel(
				"最后更新: " + DateHelper.getCurrentDate());
		// 设置下拉刷新文本
		pull_refresh_listview.getLoadingLayoutProxy(true, false).setPullLabel(
				"下拉加载更多数据");
		// 设置正在刷新文本和释放刷新文本
		pull_refresh_listview.getLoadingLayoutProxy(true, false).setRefreshingLabel(
				"小海正在帮你刷新中,不客气");
		pull_refresh_listview.getLoadingLayoutProxy(true, false).setReleaseLabel(
				"松开马上加载更多");
		// 设置正在加载文本
		pull_refresh_listview.getLoadingLayoutProxy(false, true).setRefreshingLabel(
				"小海正在帮你加载中");

		pull_refresh_listview.getLoadingLayoutProxy(false, true).setLastUpdatedLabel(
				null);
		pull_refresh_listview.getLoadingLayoutProxy(false, true).setPullLabel(
				"上拉加载更多数据");
		pull_refresh_listview.getLoadingLayoutProxy(false, true).setReleaseLabel(
				"松开马上加载更多");
		// Only the end-side drawable is removed. The start side's drawable is not changed here.
		pull_refresh_listview.getLoadingLayoutProxy(false, true).setLoadingDrawable(
				null);



	}
}
