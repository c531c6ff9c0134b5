/*
 * Fragment that shows one product's past announced results as a paged list inside a shared
 * pull-to-refresh scroll view. On activity creation it requests page 1. onResponse reads the
 * result list and the hasNext flag from the JSON, then reloads the adapter and resizes the
 * ListView so every row fits inside the scroll view. The refresh listener changes currentpage and
 * hasNext decides whether a pull-up asks for another page. Tapping a row opens AwardDetailActivity
 * with that row's spellbuyProductId.
 */
package com.fenledex.shdb.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.fenledex.shdb.R;
import com.fenledex.shdb.adapter.CommonAdapter;
import com.fenledex.shdb.adapter.ViewHolder;
import com.fenledex.shdb.base.BaseFragment;
import com.fenledex.shdb.bean.GoodOpenPublicList;
import com.fenledex.shdb.cache.CacheUtils;
import com.fenledex.shdb.global.CommonActivity;
import com.fenledex.shdb.global.ImageLoaderOptions;
import com.fenledex.shdb.http.HttpHelper;
import com.fenledex.shdb.http.RequestListener;
import com.fenledex.shdb.pulltorefresh.library.PullToRefreshBase;
import com.fenledex.shdb.pulltorefresh.library.PullToRefreshScrollView;
import com.fenledex.shdb.util.JsonUtils;
import com.fenledex.shdb.util.SetListViewHeight;
import com.fenledex.shdb.util.UIUtils;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LastPublicActivity extends BaseFragment implements RequestListener {

	private ListView id_listview;
	private PullToRefreshScrollView pull_refresh_scrollview;
	private View id_empty;
	private ImageView id_emptyimage;
	private TextView id_emptytext;
	private Button id_emptybutton;
	private CommonAdapter<GoodOpenPublicList> adapter;
	private CommonActivity.TitleBar titleBar;
	private TextView titleMiddle;
	private RelativeLayout rt_mum;
	/**
	 * Page number sent as pageNo, starting at 1. Pull-down resets it to 1 and pull-up adds 1 only
	 * when hasNext is "true". onResponse also reads it to choose the reloadListView flag.
	 */
	private int currentpage = 1;
	private int spellbuyProductId;
	/**
	 * Holds the raw hasNext string from the last response. Only the exact text "true" enables a
	 * pull-up request, so before any response arrives a pull-up requests nothing.
	 */
	private String hasNext = "false";// false:没有下一页
	// true:有下一页
	private List<GoodOpenPublicList> PublicList = new ArrayList<GoodOpenPublicList>();
	/**
	 * Backing list handed to the adapter. The click listener indexes it by row position, so it
	 * must stay in step with what the ListView shows.
	 */
	private List<GoodOpenPublicList> ppublicList = new ArrayList<GoodOpenPublicList>();
	private TextView tv_name;
	private TextView tv_id;
	private TextView tv_number;
	private TextView tv_count;
	private TextView tv_time;
	private TextView tv_period;
	private int productId;
	@Override
	protected int getLayoutId() {
		return R.layout.activity_lastpublic;
	}

	@Override
	protected void initView() {
		titleBar = mActivity.getTitleBar();
		titleMiddle = titleBar.titleMiddle;
		titleMiddle.setText("往期揭晓");
		id_listview = (ListView) findViewById(R.id.id_listview);
		id_listview.setFooterDividersEnabled(true);
		// The scroll view comes from a static field on CommonActivity rather than from this
		// fragment's layout.
		pull_refresh_scrollview = CommonActivity.pull_refresh_scrollview;
		id_empty = findViewById(R.id.id_empty);
		id_emptyimage = (ImageView) id_empty.findViewById(R.id.id_emptyimage);
		id_emptyimage.setBackgroundResource(R.drawable.noaword);
		id_emptytext = (TextView) id_empty.findViewById(R.id.id_emptytext);
		id_emptytext.setText("还没有揭晓记录哦~");
		id_emptybutton = (Button) id_empty.findViewById(R.id.id_emptybutton);
		id_emptybutton.setVisibility(View.GONE);
	}

	@Override
	protected void initData() {
		super.initData();
		// Binds each GoodOpenPublicList to an item_lastpublic_listview row. The tv_* fields
		// written in convert belong to the fragment and are reassigned on every bind.
		adapter = new CommonAdapter<GoodOpenPublicList>(UIUtils.getContext(),
				ppublicList, R.layout.item_lastpublic_listview) {
			private int sscNumber;
			private String name;
			private String luckynumber;
			private String buycount;
			private String time;

			@Override
			public void convert(ViewHolder helper, GoodOpenPublicList item,
					int position) {
				ImageView iv_image = (ImageView) helper.getView(R.id.iv_image);
				tv_name = (TextView) helper.getView(R.id.tv_name);
				tv_id = (TextView) helper.getView(R.id.tv_id);
				tv_number = (TextView) helper.getView(R.id.tv_number);
				tv_count = (TextView) helper.getView(R.id.tv_count);
				tv_time = (TextView) helper.getView(R.id.tv_time);
				tv_period = (TextView) helper.getView(R.id.tv_period);
				
				// The period number is wrapped in fixed text, e.g. a period of 12 becomes "第12期".
				tv_period.setText("第"+item.getProductPeriod()+"期");
				
				time = item.getAnnouncedTime();
				tv_time.setText(time);
				name = item.getUserName();
				tv_name.setText(name);
				// Appending "" turns the numeric getter results into text for setText.
				tv_id.setText(item.getUserId() + "");
				luckynumber = item.getRandomNumber() + "";
				tv_number.setText(luckynumber);
				buycount = item.getBuyNumberCount() + "";
				tv_count.setText(buycount);
				rt_mum = (RelativeLayout) helper.getView(R.id.rt_mum);
				sscNumber=item.getSscNumber();

				// The user's face URL is loaded asynchronously into the row's image with the
				// shared head-icon display options.
				ImageLoader.getInstance().displayImage(item.getUserFace(),
						iv_image, ImageLoaderOptions.headicon_corneroptionshead);
			}
		};
		id_listview.setAdapter(adapter);
		// The empty view set up in initView is shown whenever the adapter holds no rows.
		id_listview.setEmptyView(id_empty);
		pull_refresh_scrollview
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
					@Override
					public void onRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						// Pull-down always restarts at page 1; pull-up moves to the next page only
						// when the last response's hasNext was the string "true", otherwise nothing
						// is requested.
						if (pull_refresh_scrollview.isHeaderShown()) {
							currentpage = 1;
							pull_refresh_scrollview.onRefreshComplete();
						} else if (pull_refresh_scrollview.isFooterShown()) {
							// hasNext后台已经传回来数据
							if (hasNext.equals("true")) {
								currentpage = currentpage + 1;
							}
							pull_refresh_scrollview.onRefreshComplete();
						}
						// Runs after the spinner has already been stopped, so the refresh indicator
						// never waits for the response.
						if (pull_refresh_scrollview.isHeaderShown() || hasNext.equals("true"))
							getHttpData();
					}
				});
		id_listview.setOnItemClickListener(itemlistener);
	}

	private AdapterView.OnItemClickListener itemlistener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The tapped position maps straight into ppublicList to find the item's
			// spellbuyProductId.
			spellbuyProductId = ppublicList.get(position).getSpellbuyProductId();
			Intent intent = new Intent();
			intent.putExtra("spellbuyProductId", spellbuyProductId);
			// The detail screen receives the extra named "boolean" set to false alongside the
			// product id.
			intent.putExtra("boolean", false);
			UIUtils.startActivity(AwardDetailActivity.class, intent);
		}
	};

	private void getHttpData() {
		Map<Object, Object> map = new HashMap<Object, Object>();
		map.put("phoneType", CacheUtils.get("phoneType"));
		// productId is re-read from the host activity's intent on every request and defaults to 0
		// when the extra is absent.
		productId = getActivity().getIntent().getIntExtra("productId", 0);
		map.put("productId", productId);
		// Pages are fixed at ten rows, e.g. currentpage 3 asks the server for the third block of
		// ten.
		map.put("pageNo", currentpage);
		map.put("pageSize", 10);
		HttpHelper
				.postStringResult(
						"http://api.snatch.example/fenledex_snatch/v1/product/announceDetailsList",
						map, this);
	}

	@Override
	public void onResponse(String response) {
		// The result field is kept as a JSON string and parsed into GoodOpenPublicList objects
		// through a Gson TypeToken.
		String result = JsonUtils.getFieldValue(response, "result");
		hasNext = JsonUtils.getFieldValue(response, "hasNext");
		PublicList = (List<GoodOpenPublicList>) JsonUtils.parseJsonToList(result,
				new TypeToken<List<GoodOpenPublicList>>() {
				}.getType());
		// A page-1 response passes true to reloadListView and any later page passes false. After a
		// pull-down the list is therefore reloaded with the true flag.
		if (currentpage == 1) {
			adapter.reloadListView(PublicList, true);
		} else {
			adapter.reloadListView(PublicList, false);
		}
		// The ListView sits inside a ScrollView, so its height is recomputed from its children
		// after each reload.
		SetListViewHeight.setListViewHeightBaseOnChildren(id_listview);
	}

	@Override
	public void onError(Request request, Exception e) {
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The first load happens here with currentpage still at its initial value of 1.
		getHttpData();
	}

	@Override
	protected void processClick(View v) {
		super.processClick(v);
		// The only handled click is id_emptybutton, which finishes the host activity.
		switch (v.getId()) {
		case R.id.id_emptybutton:
			getActivity().finish();
			break;
		}
	}

}
