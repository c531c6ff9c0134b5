/*
 * Base for list pages built on a pull-to-refresh ListView inside the ContentPage. successView
 * inflates the refresh view, and initView enables both pull directions. Each parsed reply installs
 * a new adapter from getAdapter and ends the refresh; subclasses fill mList and supply that
 * adapter.
 */
package com.fenledex.shdb.base;

import android.view.View;
import android.widget.ListView;

import com.fenledex.shdb.R;
import com.fenledex.shdb.pulltorefresh.library.PullToRefreshBase;
import com.fenledex.shdb.pulltorefresh.library.PullToRefreshListView;
import com.fenledex.shdb.util.UIUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 刷新的PullToRefreshListView Fragment
 */
public abstract class ListViewFragment<T> extends BasePageFragment {


    protected PullToRefreshListView mRefreshListView;
    protected ListView mListView;
    protected BasicAdapter<T> mListAdapter;
    protected List<T> mList = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        // Zero only marks that successView is overridden here; the id is not inflated.
        return 0;
    }

    @Override
    protected View successView() {
        // mRefreshListView is only set here, and initView and initData dereference it.
        mRefreshListView = (PullToRefreshListView) View.inflate(getActivity(), R.layout.ptr_listview, null);
        return mRefreshListView;
    }

    /**
     * ListView初始化
     */
    @Override
    protected void initView() {
        mRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        mListView = mRefreshListView.getRefreshableView();
        mListView.setSelector(android.R.color.transparent);
    }

    /**
     * 上拉刷新：结束刷新状态
     */
    protected void pullUpRefresh() {
        UIUtils.post(new Runnable() {
            @Override
            public void run() {
                mRefreshListView.onRefreshComplete();
            }
        });
    }

    /**
     * 下拉刷新
     */
    protected void pullDownRefresh() {
        // Marks the page as refreshing from this list before asking for fresh data.
        mContentPage.setRefresh(mRefreshListView, true);
        requestData();
    }

    /**
     * 返回listview列表
     * @param result
     * @return
     */
    @Override
    protected Object initData(String result) {
        // A fresh adapter is set on every reply; the returned mList becomes the page's processed
        // data.
        mListView.setAdapter(getAdapter(result));
        mRefreshListView.onRefreshComplete();
        return mList;
    }

    /**
     * 获取指定的ListAdapter
     *
     * @param result
     * @return
     */
    protected abstract BasicAdapter<T> getAdapter(String result);

}
