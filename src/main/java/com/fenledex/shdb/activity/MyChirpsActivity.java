/*
 * Shows the user's group product records in a list inside a pull-to-refresh scroll view. initView
 * binds the views and initData wires the back button and builds the adapter over grouplistAll.
 * Every onStart posts a request for a page of records. The callback parses the reply's result
 * array and hands it to the adapter, with a flag that depends on the page number. The request map,
 * page number and hasNext value are fields shared by the request builder and the callback.
 */
package com.fenledex.shdb.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.fenledex.shdb.R;
import com.fenledex.shdb.adapter.CommonAdapter;
import com.fenledex.shdb.adapter.ViewHolder;
import com.fenledex.shdb.base.BaseActivity;
import com.fenledex.shdb.bean.GroupProductData;
import com.fenledex.shdb.cache.CacheUtils;
import com.fenledex.shdb.global.CustomListviewInScrollView;
import com.fenledex.shdb.global.ImageLoaderOptions;
import com.fenledex.shdb.http.HttpHelper;
import com.fenledex.shdb.http.RequestListener;
import com.fenledex.shdb.pulltorefresh.library.PullToRefreshScrollView;
import com.fenledex.shdb.util.ConfigUtils;
import com.fenledex.shdb.util.CustomRefreshStyle;
import com.fenledex.shdb.util.JsonUtils;
import com.fenledex.shdb.util.LogUtils;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyChirpsActivity extends BaseActivity{
	
	private TextView title_middle;
	
	private View back;
	
	private PullToRefreshScrollView sc_chirps;
	private CustomListviewInScrollView lv_chirps;
	private CommonAdapter<GroupProductData> adapter;
	private RelativeLayout rl_gone;
	private ImageView id_imageshoping;
	
	/**
	 * Request parameters. getHttpData clears this map before each request, so no key from an
	 * earlier call carries over.
	 */
	private Map<Object, Object> map = new HashMap<Object, Object>();
	
	/**
	 * Sent as pageNo. Nothing in this class changes it, so each request asks for page 1 and the
	 * callback always takes the first-page branch.
	 */
	private int NoPage = 1;
	/**
	 * Holds the latest response's hasNext field as a string. It is empty until the first reply
	 * arrives.
	 */
	private String hasNext = "";
	/**
	 * Replaced by each parsed page; the adapter receives it through reloadListView.
	 */
	private List<GroupProductData> grouplist = new ArrayList<GroupProductData>();
	/**
	 * The list the adapter is constructed with.
	 */
	private List<GroupProductData> grouplistAll = new ArrayList<GroupProductData>();
	@Override
	protected int getLayoutId() {
		return R.layout.activity_my_chirps;
	}

	@Override
	protected void initView() {
		id_imageshoping = (ImageView) findViewById(R.id.id_imageshoping);
		// The icon gets its drawable here but stays invisible until initData sets it VISIBLE.
		id_imageshoping.setBackground(getResources().getDrawable(R.drawable.treasure_horn));
		id_imageshoping.setVisibility(View.INVISIBLE);
		back = findViewById(R.id.back);
		title_middle = (TextView) findViewById(R.id.title_middle);
		title_middle.setText(getResources().getString(R.string.text_my_button));
		sc_chirps = (PullToRefreshScrollView) findViewById(R.id.sc_chirps);
		lv_chirps = (CustomListviewInScrollView) findViewById(R.id.lv_chirps);
		new CustomRefreshStyle(sc_chirps);//初始化自定义刷新样式
		CustomRefreshStyle.refreshAllScrollView();
		rl_gone = (RelativeLayout) findViewById(R.id.rl_gone);
	}

	@Override
	protected void initData() {
		back.setOnClickListener(this);
		id_imageshoping.setVisibility(View.VISIBLE);
		back.setVisibility(View.VISIBLE);
		initAdapter();
	}

	private void initAdapter(){
		// Binds each GroupProductData to an item_mygroup row. The view fields are looked up again
		// from the ViewHolder on every convert call, so they always refer to the row being bound.
		adapter = new CommonAdapter<GroupProductData>(this, grouplistAll, R.layout.item_mygroup) {
			private TextView tv_price;
			private ImageView iv_lucky;
			private TextView tv_gopart;
			private TextView tv_thispart;
			private TextView tv_lookhkl;
			private TextView tv_period;

			@Override
			public void convert(ViewHolder helper, GroupProductData item,
					int position) {
				tv_period = helper.getView(R.id.tv_period);
				iv_lucky = helper.getView(R.id.iv_lucky);
				tv_price = helper.getView(R.id.tv_price);
				tv_thispart = helper.getView(R.id.tv_thispart);
				tv_gopart = helper.getView(R.id.tv_gopart);
				tv_lookhkl = helper.getView(R.id.tv_lookhkl);
				tv_period.setText(item.getProductName());
				// Appending an empty string turns the price into text. If the getter returns an
				// int, passing it bare would select the setText overload that takes a string
				// resource id.
				tv_price.setText(item.getProductPrice() + "");
				
				
				ImageLoader.getInstance().displayImage(item.getHeadImage(), iv_lucky, ImageLoaderOptions.options);
			}
			
		};
		// The rl_gone layout is shown in place of the list whenever the adapter has no rows, for
		// example before the first reply or when the result array is empty.
		lv_chirps.setEmptyView(rl_gone);
		lv_chirps.setAdapter(adapter);
	}
	@Override
	protected void processClick(View v) {
		super.processClick(v);
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		getHttpData();
	}

	//获取我的组团记录
	private void getHttpData() {
		map.clear();
		map.put("phoneType", CacheUtils.get("phoneType"));
		map.put("token", ConfigUtils.get("token"));
		map.put("pageNo", NoPage);
		// Asks for pages of six items, starting at the page held in NoPage.
		map.put("pageSize", 6);
		map.put("status", 3);
		HttpHelper.postStringResult("http://api.example/snatch/v1/product/groupProductList", map, callBack);
	}
	
	//请求返回的callback
	private RequestListener callBack = new RequestListener() {
		// Kept as a listener field and overwritten by each response.
		String result;
		@Override
		public void onResponse(String response) {
			LogUtils.i(response);
			result = JsonUtils.getFieldValue(response, "result");
			hasNext = JsonUtils.getFieldValue(response, "hasNext");
			grouplist = JsonUtils.parseJsonToList
					(result, new TypeToken<List<GroupProductData>>(){}.getType());
			// The flag is true for the first page and false for any later page.
			if (NoPage == 1) {
				adapter.reloadListView(grouplist, true);
			} else {
				adapter.reloadListView(grouplist, false);
			}
		}
		
		@Override
		public void onError(Request request, Exception e) {
			
		}
	};
}
