/*
 * Hosts a page that stacks a loading view, an error view and a subclass-built success view, and
 * shows one of them according to mState. The request layer first calls onRequest with the URL,
 * then either onResponse or onError. onResponse takes the "result" field, lets the subclass parse
 * it with processData, and maps a null parse to the error state. On error, both callbacks fall
 * back to data cached under that URL. setRefresh keeps the success view visible while another
 * state is shown.
 */
package com.fenledex.shdb.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.fenledex.shdb.R;
import com.fenledex.shdb.cache.CacheUtils;
import com.fenledex.shdb.http.RequestEnd;
import com.fenledex.shdb.pulltorefresh.library.PullToRefreshListView;
import com.fenledex.shdb.util.JsonUtils;
import com.fenledex.shdb.util.LogUtils;
import com.fenledex.shdb.util.UIUtils;
import com.squareup.okhttp.Request;

/**
 * Subclasses supply the content view through createSuccessView and the parsing through
 * processData.
 */
public abstract class ContentPage extends FrameLayout implements RequestEnd {
	public static final int STATE_LOADING = 1;
	public static final int STATE_SUCCESS = 2;
	public static final int STATE_ERROR = 3;
	/**
	 * Starts in the loading state, so the constructor's first showPage displays the loading view.
	 */
	public int mState = STATE_LOADING;
	private View errorView;
	private View lodingView;
	private View successView;
	private Context mContext;
	private String mUrl;
	private String mResult;
	public String cacheKey;
	/**
	 * Set through setRefresh. When true, showPage leaves the success view visible and onError does
	 * not overwrite the shown data with cached data.
	 */
	private boolean isRefresh;//是否正在刷新

	public ContentPage(Context context) {
		this(context, null);
	}

	public ContentPage(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ContentPage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		// initView must run before showPage, because showPage calls setVisibility on all three
		// views. createSuccessView is called from here, inside the base constructor, so field
		// initializers of the subclass have not run yet.
		initView();
		showPage();
	}

	/** 请求成功的回调函数 */
	@Override
	public void onResponse(String response) {
		mResult = JsonUtils.getFieldValue(response, "result");
		JsonUtils.getFieldValue(response, "code");
		JsonUtils.getFieldValue(response, "message");
		// An empty "result" passes null to checkData, so it becomes STATE_ERROR without calling
		// processData.
		mState = checkData(!TextUtils.isEmpty(mResult) ? processData(mResult)
				: null);
		// 从缓存中读取数据,在判断是否显示成功
		if (mState == STATE_ERROR) {
			String readCache = CacheUtils.get(mUrl);
			if (!TextUtils.isEmpty(readCache)) {
				mState = STATE_SUCCESS;
				// The returned object is ignored, and the state is forced to success once cached
				// text exists.
				processData(readCache);
			}
		} else {
			// Only good data is cached. The cache key is the URL stored by onRequest, so
			// onRequest has to run before this callback for the key to match the request.
			CacheUtils.put(mUrl, mResult);
		}
		showPage();
	}

	protected abstract Object processData(String response);

	/**
	 * Any non-null parse result counts as success. Subclasses can override this for stricter
	 * checks.
	 */
	public int checkData(Object object) {
		return object == null ? ContentPage.STATE_ERROR : ContentPage.STATE_SUCCESS;

	}

	// 初始化view
	private void initView() {
		LayoutParams params = new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		//1.loadingview
		if (null == lodingView) {
			lodingView = inflate(mContext, R.layout.page_loading, null);
		}
		//2.errorview
		if (null == errorView) {
			errorView = inflate(mContext, R.layout.page_error, null);
		}
		//3.successView
		if (null == successView) {
			successView = createSuccessView();
		}
		//4添加view到父容器
		addView(lodingView, params);
		addView(errorView, params);
		if (successView == null) {
			throw new IllegalArgumentException("the method createSuccessView() can not return null");
		} else {
			// The success view is added last, so in this FrameLayout it draws above the loading
			// and error views whenever several are visible.
			addView(successView, params);
		}
	}

	//展示页面
	public void showPage() {
		// Example: isRefresh true and mState STATE_ERROR leaves both the success view and the
		// error view visible.
		if (isRefresh) {//如果正在刷新，就把主界面显示出来
			successView.setVisibility(View.VISIBLE);
		} else {//否则隐藏主界面
			successView.setVisibility(View.INVISIBLE);
		}
		errorView.setVisibility(View.INVISIBLE);
		lodingView.setVisibility(View.INVISIBLE);

		switch (mState) {
            case STATE_LOADING:
                lodingView.setVisibility(View.VISIBLE);
                break;
            case STATE_ERROR:
                errorView.setVisibility(View.VISIBLE);
                break;
            case STATE_SUCCESS:
                successView.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
	}

	//返回子界面的对象
	protected abstract View createSuccessView();

	public boolean isRefresh() {
		return isRefresh;
	}

	PullToRefreshListView refreshListView;

	/**
	 * The list is kept so onError can end its refresh animation. onError clears it after the first
	 * use.
	 */
	public void setRefresh(PullToRefreshListView refreshListView, boolean isRefresh) {
		this.refreshListView = refreshListView;
		this.isRefresh = isRefresh;
	}

	@Override
	public void onError(Request request, Exception e) {
		String readCache = CacheUtils.get(mUrl);
		if (TextUtils.isEmpty(readCache)) {
			mState = STATE_ERROR;
			UIUtils.showToast("缓存错误");
		} else {
			mState = STATE_SUCCESS;
			// While refreshing, the list already shows data, so the cached copy is not parsed
			// again.
			if (!isRefresh) {
				processData(readCache);
			}
			if (refreshListView != null) {
				refreshListView.onRefreshComplete();
				refreshListView = null;
				UIUtils.showToast("链接错误");
			}
		}
		showPage();
	}

	//请求提交的回调
	@Override
	public void onRequest(String url) {
		LogUtils.i(url);
		// Stored as the cache key used by onResponse and onError.
		mUrl = url;
	}
}
