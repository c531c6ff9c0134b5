/*
 * Lists group-buy products page by page in a pull-to-refresh scroll view, six per request, with a
 * nested grid of participant avatars in each row. The first page is requested from
 * onActivityCreated. Pulling down resets NoPage to 1 and reloads; pulling up asks for the next
 * page only while the server's hasNext is true. NoPage and hasNext are shared by the request, its
 * callback and the refresh listener, and the callback rolls NoPage back after a failed later page.
 * Tapping a row opens the group detail screen with that product's id and status.
 */
package com.fenledex.shdb.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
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
import com.fenledex.shdb.base.EUFragment;
import com.fenledex.shdb.bean.InGroupProducts;
import com.fenledex.shdb.cache.CacheUtils;
import com.fenledex.shdb.global.CustomListviewInScrollView;
import com.fenledex.shdb.global.ImageLoaderOptions;
import com.fenledex.shdb.http.HttpHelper;
import com.fenledex.shdb.http.RequestListener;
import com.fenledex.shdb.pulltorefresh.library.PullToRefreshBase;
import com.fenledex.shdb.pulltorefresh.library.PullToRefreshScrollView;
import com.fenledex.shdb.util.CustomRefreshStyle;
import com.fenledex.shdb.util.JsonUtils;
import com.fenledex.shdb.util.LogUtils;
import com.fenledex.shdb.util.UIUtils;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 拼团大厅
 * 
 *
 */
public class GrooupHallFragment extends EUFragment {

	private CustomListviewInScrollView lv_fragment;
	private PullToRefreshScrollView pullToRefreshScrollView;
	private Map<Object, Object> map = new HashMap<>();
	private List<InGroupProducts> grouphalllist = new ArrayList<InGroupProducts>();
	private List<InGroupProducts> grouphalllistAll = new ArrayList<InGroupProducts>();
	private RelativeLayout rl_gone;
	/**
	 * Page number of the latest request, starting at 1; pull-down resets it and pull-up raises it
	 * before each request.
	 */
	private int NoPage = 1;
	/**
	 * Raw hasNext text from the latest response; only the exact string true allows loading another
	 * page.
	 */
	private String hasNext = "";
	private CommonAdapter<InGroupProducts> adapter;
	private CommonAdapter<InGroupProducts.ParticipateJSONList> gridadapter;
	private TextView id_emptytext;
	private ImageView id_emptyimage;
	private Button id_emptybutton;


	@Override
	protected int getLayoutId() {
		return R.layout.fragment_grouphall;
	}

	@Override
	protected void initView() {
		pullToRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.pullToRefreshScrollView);
		lv_fragment = (CustomListviewInScrollView) findViewById(R.id.lv_fragment);
		rl_gone = (RelativeLayout) findViewById(R.id.rl_gone);
		id_emptyimage = (ImageView) rl_gone.findViewById(R.id.id_emptyimage);
		id_emptyimage.setBackgroundResource(R.drawable.no_award);
		id_emptytext = (TextView) rl_gone.findViewById(R.id.id_emptytext);
		id_emptytext.setText("大厅里什么都没有");
		id_emptybutton = (Button) rl_gone.findViewById(R.id.id_emptybutton);
		id_emptybutton.setVisibility(View.GONE);
		new CustomRefreshStyle(pullToRefreshScrollView);
		CustomRefreshStyle.refreshAllScrollView();

	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getHttpData();
	}

	@Override
	protected void initData() {
		super.initData();
		// The adapter must exist before any response arrives, since the callback reloads it;
		// initAdapter also gives the list rl_gone as its empty view, so an empty result shows the
		// configured empty message.
		initAdapter();
		lv_fragment.setEnabled(true);
		lv_fragment.setOnItemClickListener(itemlistener);
		refreshData();
	}

	private void refreshData() {
		pullToRefreshScrollView.setOnRefreshListener(refrelistener);
	}


	private void initAdapter() {
		adapter = new CommonAdapter<InGroupProducts>(getActivity(), grouphalllistAll, R.layout.item_grouphall) {

			private GridView gv_image;
			private CheckBox cb_iwantpart;
			private RelativeLayout rt_label;
			private ImageView iv_treasure, iv_lucky;
			private TextView tv_period, tv_price, tv_thispart;
			private int spStatus;
			private List<InGroupProducts.ParticipateJSONList> participatelist = new ArrayList<InGroupProducts.ParticipateJSONList>();

			@Override
			public void convert(ViewHolder helper, InGroupProducts item, int position) {
				// Each bind looks the row's views up again through the holder and rewrites label,
				// texts, image, status and participant grid for this item.
				gv_image = helper.getView(R.id.gv_image);
				rt_label = helper.getView(R.id.rt_label);
				cb_iwantpart = helper.getView(R.id.cb_iwantpart);
				iv_treasure = helper.getView(R.id.iv_treasure);
				iv_lucky = helper.getView(R.id.iv_lucky);
				tv_period = helper.getView(R.id.tv_period);
				tv_price = helper.getView(R.id.tv_price);
				tv_thispart = helper.getView(R.id.tv_thispart);
				cb_iwantpart = helper.getView(R.id.cb_iwantpart);
				cb_iwantpart = helper.getView(R.id.cb_iwantpart);
				// 设置标签
				if (position % 4 == 0) {
					// Labels cycle through four backgrounds by row position; position 5 gives 5 %
					// 4 = 1 and so the second label.
					rt_label.setBackgroundResource(R.drawable.treasure_label1);
				} else if (position % 4 == 1) {
					rt_label.setBackgroundResource(R.drawable.treasure_label2);
				} else if (position % 4 == 2) {
					rt_label.setBackgroundResource(R.drawable.treasure_label3);
				} else if (position % 4 == 3) {
					rt_label.setBackgroundResource(R.drawable.treasure_label4);
				}
				// 设置内容
				tv_period.setText(item.getProductName());
				tv_price.setText("¥" + item.getProductPrice());
				// Shows the amount bought so far as buy count times single price over the full
				// price, so 3 buys at 10 against a price of 100 read as 30 over 100.
				tv_thispart
						.setText(item.getCurrentBuyCount() * item.getSinglePrice() + "/" + item.getProductPrice());
				ImageLoader.getInstance().displayImage(item.getHeadImage(), iv_lucky,
						ImageLoaderOptions.options);
				// 设置CheckBox状态
				spStatus = item.getSpStatus();
				// Status 0 hides the corner image; 1 and 2 both uncheck and lock the checkbox and
				// show the sold-out image; other values change nothing in this row.
				switch (spStatus) {
				case 0:
					iv_treasure.setVisibility(View.INVISIBLE);
					break;
				case 1:
					cb_iwantpart.setChecked(false);
					cb_iwantpart.setClickable(false);
					iv_treasure.setVisibility(View.VISIBLE);
					iv_treasure.setBackgroundResource(R.drawable.treasure_sellout);
					break;
				case 2:
					cb_iwantpart.setChecked(false);
					cb_iwantpart.setClickable(false);
					iv_treasure.setVisibility(View.VISIBLE);
					iv_treasure.setBackgroundResource(R.drawable.treasure_sellout);
					break;
				default:
					break;
				}
				// 设置参团头像
				participatelist = item.getParticipateJSONList();

				// A fresh grid adapter is built for every row bound, over that row's participant
				// list, and stored in the shared gridadapter field, which ends up holding the one
				// for the most recently bound row.
				gridadapter = new CommonAdapter<InGroupProducts.ParticipateJSONList>(UIUtils.getContext(),
						participatelist,
						R.layout.item_partimagehead) {

					private ImageView iv_headimage;
					private TextView tv_head;

					@Override
					public void convert(ViewHolder helper, InGroupProducts.ParticipateJSONList item, int position) {
						iv_headimage = helper.getView(R.id.iv_headimage);
						tv_head = helper.getView(R.id.tv_head);
						ImageLoader.getInstance().displayImage(item.getUserFace(),
								iv_headimage, ImageLoaderOptions.headicon_options);
						// Only the first two participants get a badge, red then green; later
						// positions leave tv_head as laid out.
						if (position == 0) {
							tv_head.setVisibility(View.VISIBLE);
							tv_head.setBackgroundResource(R.drawable.redoval);
							tv_head.setText("团长");
						} else if (position == 1) {
							tv_head.setVisibility(View.VISIBLE);
							tv_head.setBackgroundResource(R.drawable.greenoval);
							tv_head.setText("沙发");
						}


					}
				};
				gv_image.setAdapter(gridadapter);
				// The participant grid is disabled, so its cells take no clicks of their own.
				gv_image.setEnabled(false);

			}
		};
		lv_fragment.setEmptyView(rl_gone);
		lv_fragment.setAdapter(adapter);
	}

	/** 拼团大厅回调函数 */
	private RequestListener callBack = new RequestListener() {
		private String result;

		@Override
		public void onResponse(String response) {
			LogUtils.i(response);
			// result holds the product array; hasNext is kept for the next pull-up to decide
			// whether another page exists.
			result = JsonUtils.getFieldValue(response, "result");
			hasNext = JsonUtils.getFieldValue(response, "hasNext");
			grouphalllist = (List<InGroupProducts>) JsonUtils.parseJsonToList(result, new TypeToken<List<InGroupProducts>>() {
			}.getType());
			// Page 1 calls reloadListView with true and any later page with false, so a pull-down
			// refresh and a load-more reach CommonAdapter differently.
			if (NoPage == 1) {
				adapter.reloadListView(grouphalllist, true);
			} else {
				adapter.reloadListView(grouphalllist, false);
			}
			// The refresh indicator is closed on both the success and the error path, so a pull
			// ends once any reply arrives.
			pullToRefreshScrollView.onRefreshComplete();
		}

		@Override
		public void onError(Request request, Exception e) {
			// A failed later page undoes the increment from onPullUpToRefresh, so the next pull-up
			// asks for the same page again; page 1 is never lowered.
			if (NoPage > 1) {
				NoPage--;
			}
			pullToRefreshScrollView.onRefreshComplete();
		}
	};
	/** 请求拼团大厅数据 */
	private void getHttpData() {
		// Parameters are rebuilt from NoPage on every call, so callers set NoPage first; the page
		// size of 6 is fixed.
		map.clear();
		map.put("phoneType", CacheUtils.get("phoneType"));
		map.put("pageNo", NoPage);
		map.put("pageSize", 6);
		HttpHelper.postStringResult("https://api.shop.example/app_snatch/v1/product/inGroupProductList", map, callBack);
	}
	/** 下拉刷新与上拉加载 */
	private PullToRefreshBase.OnRefreshListener2<ScrollView> refrelistener = new PullToRefreshBase.OnRefreshListener2<ScrollView>() {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
			// 下拉刷新
			NoPage = 1;
			getHttpData();

		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
			// 上啦加载更多
			if (hasNext.equals("true")) {
				NoPage++;
				getHttpData();
			} else {
				pullToRefreshScrollView.onRefreshComplete();
			}
		}

	};
	/** ListView条目点击事件 */
	private AdapterView.OnItemClickListener itemlistener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// 跳转到团详情
			Intent intent = new Intent();
			// Product id and status are read from the adapter at the tapped position and passed as
			// extras to GroupDetailActivity.
			intent.putExtra("productId", adapter.getItem(position).getProductId());
			intent.putExtra("spStatus", adapter.getItem(position).getSpStatus());
			UIUtils.startActivity(GroupDetailActivity.class, intent);
		}
	};
}
