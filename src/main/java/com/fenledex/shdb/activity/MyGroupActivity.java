/*
 * Fragment showing the user's groups in a list inside the host activity's shared pull-to-refresh
 * scroll view. It writes its title and icon into the host's title bar and attaches its own refresh
 * listener to the host's static scroll view. The first page is fetched in onActivityCreated.
 * Pulling down resets to page 1 and fetches again. Pulling up fetches the next page only when the
 * last reply's hasNext was "true". The callback parses the page, passes it to the adapter and ends
 * the refresh indicator on both success and error.
 */
package com.fenledex.shdb.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.fenledex.shdb.R;
import com.fenledex.shdb.adapter.CommonAdapter;
import com.fenledex.shdb.adapter.ViewHolder;
import com.fenledex.shdb.base.BaseFragment;
import com.fenledex.shdb.bean.MyGroupProductData;
import com.fenledex.shdb.cache.CacheUtils;
import com.fenledex.shdb.global.CommonActivity;
import com.fenledex.shdb.global.CustomListviewInScrollView;
import com.fenledex.shdb.global.ImageLoaderOptions;
import com.fenledex.shdb.http.HttpHelper;
import com.fenledex.shdb.http.RequestListener;
import com.fenledex.shdb.pulltorefresh.library.PullToRefreshBase;
import com.fenledex.shdb.pulltorefresh.library.PullToRefreshScrollView;
import com.fenledex.shdb.util.ConfigUtils;
import com.fenledex.shdb.util.JsonUtils;
import com.fenledex.shdb.util.LogUtils;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的组团
 *
 */
public class MyGroupActivity extends BaseFragment {
	
	private CustomListviewInScrollView lv_mygroup;
	/**
	 * Taken from CommonActivity's static pull_refresh_scrollview, so the listener attached here
	 * drives the host's shared scroll view.
	 */
	private PullToRefreshScrollView pullToRefreshScrollView;
	private CommonAdapter<MyGroupProductData> adapter;
	private RelativeLayout rl_gone;
	private CommonActivity.TitleBar titleBar;
	private TextView titleMiddle;
	
	private ImageView id_imageshoping;
	
	private Map<Object, Object> map = new HashMap<Object, Object>();
	
	/**
	 * Current page, sent as pageNo. Pull-down resets it to 1 and pull-up advances it by one.
	 */
	private int NoPage = 1;
	/**
	 * Starts as "false", so a pull-up before any reply only ends the refresh indicator.
	 */
	private String hasNext = "false";
	private List<MyGroupProductData> grouplist = new ArrayList<MyGroupProductData>();
	private List<MyGroupProductData> grouplistAll = new ArrayList<MyGroupProductData>();
	@Override
	protected int getLayoutId() {
		return R.layout.activity_mygroup;
	}

	@Override
	protected void initView() {
		// The title bar belongs to the host activity, so the text and icon set below change the
		// shared header.
		titleBar = mActivity.getTitleBar();
		titleMiddle = titleBar.titleMiddle;
		id_imageshoping = titleBar.id_imageshoping;
		id_imageshoping.setBackgroundResource(R.drawable.treasure_horn);
		id_imageshoping.setVisibility(View.VISIBLE);
		titleMiddle.setText("我的组团");
		lv_mygroup = (CustomListviewInScrollView) findViewById(R.id.lv_mygroup);
		rl_gone = (RelativeLayout) findViewById(R.id.rl_gone);
		pullToRefreshScrollView = CommonActivity.pull_refresh_scrollview;
	}
	
	@Override
	protected void initData() {
		super.initData();
		super.initData();
		initAdapter();
		refreshData();
		lv_mygroup.setOnItemClickListener(itemlistener);
	}

	private AdapterView.OnItemClickListener itemlistener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent intent = new Intent(); 

			// Reads productId from the adapter item at the clicked position.
			intent.putExtra("productId", adapter.getItem(position).productId);
		}
		
	};
	
	/**
	 * 刷新
	 */
	private void refreshData() {
		pullToRefreshScrollView.setOnRefreshListener(refrelistener);
	}
	
	/**
	 * 刷新事件
	 */
	private PullToRefreshBase.OnRefreshListener2<ScrollView> refrelistener = new PullToRefreshBase.OnRefreshListener2<ScrollView>() {

		@Override
		public void onPullDownToRefresh(
				PullToRefreshBase<ScrollView> refreshView) {
			// Resetting to 1 makes the callback take the first-page branch for this reply.
			NoPage = 1;
			getHttpData();
		}

		@Override
		public void onPullUpToRefresh(
				PullToRefreshBase<ScrollView> refreshView) {
			// Compares exact strings. For example, after a reply for page 2 with hasNext "true", a
			// pull-up sets NoPage to 3 and requests pageNo 3.
			if (hasNext.equals("true")) {
				NoPage ++;
				getHttpData();
			} else {
				// No request is made on this path, so the indicator is ended here instead of in
				// the callback.
				pullToRefreshScrollView.onRefreshComplete();
			}
		}
		
	};
		
	private void initAdapter(){
		// The view fields are fetched again from the ViewHolder in each convert call, so they
		// always point at the row being bound.
		adapter = new CommonAdapter<MyGroupProductData>(getActivity(), grouplistAll, R.layout.item_mygroup) {
			private GridView gv_image;
			private TextView tv_price;
			private ImageView iv_lucky;
			private TextView tv_gopart;
			private TextView tv_thispart;
			private TextView tv_lookhkl;
			private TextView tv_period;

			@Override
			public void convert(ViewHolder helper, MyGroupProductData item,
					int position) {
				gv_image = helper.getView(R.id.gv_image);
				tv_period = helper.getView(R.id.tv_period);
				iv_lucky = helper.getView(R.id.iv_lucky);
				tv_price = helper.getView(R.id.tv_price);
				tv_thispart = helper.getView(R.id.tv_thispart);
				tv_gopart = helper.getView(R.id.tv_gopart);
				tv_lookhkl = helper.getView(R.id.tv_lookhkl);
				tv_period.setText(item.productName);
				// Prefixes the yuan sign; a price of 12 shows as "¥12".
				tv_price.setText("¥" + item.productPrice);
				tv_thispart.setText(item.buyCount);
				ImageLoader.getInstance().displayImage(item.productImg, iv_lucky, ImageLoaderOptions.options);
			}
			
		};
		lv_mygroup.setEmptyView(rl_gone);
		lv_mygroup.setAdapter(adapter);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// First fetch, using the initial page 1.
		getHttpData();
	}

	//获取我的组团记录
	private void getHttpData() {
		map.clear();
		map.put("phoneType", CacheUtils.get("phoneType"));
		map.put("token", ConfigUtils.get("token"));
		map.put("pageNo", NoPage);
		map.put("pageSize", 6);
		map.put("status", 3);
		HttpHelper.postStringResult("http://api.example/snatch/v1/user/groupProductList", map, callBack);
	}
	
	//请求返回的callback
	private RequestListener callBack = new RequestListener() {
		String result;
		@Override
		public void onResponse(String response) {
			LogUtils.i(response);
			result = JsonUtils.getFieldValue(response, "result");
			hasNext = JsonUtils.getFieldValue(response, "hasNext");
			grouplist = JsonUtils.parseJsonToList
					(result, new TypeToken<List<MyGroupProductData>>(){}.getType());
			// The flag is true for the first page and false for appended pages.
			if (NoPage == 1) {
				adapter.reloadListView(grouplist, true);
			} else {
				adapter.reloadListView(grouplist, false);
			}
			// Both the success path and the error path end the refresh, so the indicator stops
			// whatever the outcome.
			pullToRefreshScrollView.onRefreshComplete();
		}
		
		@Override
		public void onError(Request request, Exception e) {
			pullToRefreshScrollView.onRefreshComplete();
		}
	};
}
