/*
 * Lists past share posts for the product whose id arrives as the `productId` intent extra, one
 * page of ten at a time, in a list inside the shared pull-to-refresh scroll view. `httpSingle`
 * posts the product id and page number. `mySunFormCallBack` parses the page, hands it to the
 * adapter as a first or later page depending on `pageNo`, then advances `pageNo`. Pulling down
 * resets to page 1. Pulling up asks for the next page only while the last response's `hasNext` was
 * "true". Each row shows the author, title, text and a nested grid of thumbnails that open the
 * full-size images.
 */
package com.fenledex.shdb.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.fenledex.shdb.R;
import com.fenledex.shdb.adapter.CommonAdapter;
import com.fenledex.shdb.adapter.ViewHolder;
import com.fenledex.shdb.base.BaseFragment;
import com.fenledex.shdb.bean.SunFormData;
import com.fenledex.shdb.cache.CacheUtils;
import com.fenledex.shdb.global.CommonActivity;
import com.fenledex.shdb.global.CustomListviewInScrollView;
import com.fenledex.shdb.global.ImageLoaderOptions;
import com.fenledex.shdb.global.MyGridView;
import com.fenledex.shdb.http.HttpHelper;
import com.fenledex.shdb.http.RequestListener;
import com.fenledex.shdb.pulltorefresh.library.PullToRefreshBase;
import com.fenledex.shdb.util.JsonUtils;
import com.fenledex.shdb.util.LogUtils;
import com.fenledex.shdb.util.UIUtils;
import com.fenledex.shdb.util.VerificationUtil;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SunFormActivity extends BaseFragment implements PullToRefreshBase.OnRefreshListener<ScrollView> {
	private CommonActivity.TitleBar titleBar;
	private TextView titleMiddle;
	private CustomListviewInScrollView lv_sunform;
	private ImageView id_emptyimage;
	private Button id_emptybutton;
	private RelativeLayout rl_gone;
	private TextView id_emptytext;
	private View id_emptyview;

	/**
	 * Request body reused and cleared on every page request.
	 */
	private Map<Object, Object> mySunFormMap = new HashMap<Object, Object>();
	public CommonAdapter<SunFormData> adapter;
	private List<SunFormData> mySunFormList = new ArrayList<SunFormData>();
	/**
	 * The page the next request asks for; it is advanced only after a successful response.
	 */
	private int pageNo = 1;
	/**
	 * Null until the first successful response, so a footer pull before then requests nothing.
	 */
	private String hasNext;
	private int productId;
	
	
	@Override
	protected int getLayoutId() {
		return R.layout.activity_sunform;
	}

	@Override
	protected void initView() {
		titleBar = mActivity.getTitleBar();
		titleMiddle = titleBar.titleMiddle;
		titleMiddle.setText("往期晒单");
		lv_sunform = (CustomListviewInScrollView) findViewById(R.id.lv_sunform);
		id_emptyimage = (ImageView)findViewById(R.id.id_emptyimage);
		rl_gone= (RelativeLayout) findViewById(R.id.rl_gone);
		id_emptybutton = (Button) findViewById(R.id.id_emptybutton);
		id_emptyview = findViewById(R.id.id_emptyview);
		id_emptybutton.setVisibility(View.GONE);//隐藏button
		id_emptyimage.setBackgroundResource(R.drawable.no_sunform);
		id_emptytext = (TextView) findViewById(R.id.id_emptytext);
		id_emptytext.setText("此商品还没有晒过单哦");
		// The list shows the empty view when it has no rows; that view's button was hidden above.
		lv_sunform.setEmptyView(id_emptyview);
	}
	/**拿到产品id与页数，去请求数据*/
	private void httpSingle(int pageNo) {
		mySunFormMap.clear();
		// Read from the intent on every request; a missing extra sends 0.
		productId = getActivity().getIntent().getIntExtra("productId",0);
		mySunFormMap.put("productId", productId);
		mySunFormMap.put("pageNo", pageNo);
		mySunFormMap.put("pageSize", 10);
		mySunFormMap.put("phoneType", CacheUtils.get("phoneType"));
		HttpHelper.postString("http://api.example/snatch/v1/product/productPostList", mySunFormMap, mySunFormCallBack);
	}

	@Override
	protected void initData() {
		super.initData();
		httpSingle(pageNo);
		id_emptybutton.setOnClickListener(this);
		CommonActivity.pull_refresh_scrollview.setOnRefreshListener(this);
		adapter = new CommonAdapter<SunFormData>(UIUtils.getContext(), mySunFormList,
				R.layout.item_sunform_listview) {
			// These fields hold the views of whichever row was bound last and are reassigned on
			// every `convert` call.
			private TextView tv_try;
			private MyGridView id_gridview;
			private TextView tv_commentno;
			private TextView id_name;
			private TextView id_time;
			private ImageView id_imageview;
			private TextView tv_commodity_name;
			private TextView tv_commodity_content;
			private LinearLayout container;
			private LinearLayout lt_try;

			@Override
			public void convert(ViewHolder helper, final SunFormData sunFromdata, int position) {
				id_gridview = helper.getView(R.id.id_gridview);
				tv_try = helper.getView(R.id.tv_try);
				tv_commentno = helper.getView(R.id.tv_commentno);
				id_name = helper.getView(R.id.id_name);
				id_time = helper.getView(R.id.id_time);
				lt_try = helper.getView(R.id.lt_try);
				lt_try.setVisibility(View.VISIBLE);
				
				id_imageview = helper.getView(R.id.id_imageview);
				tv_commodity_name = helper.getView(R.id.tv_commodity_name);
				tv_commodity_content = helper.getView(R.id.tv_commodity_content);
				container = helper.getView(R.id.container);
				
				// Tapping a row opens the detail screen with this row's data as the `sunFromdata`
				// extra.
				container.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						LogUtils.i("dianjile ");
						Intent intent = new Intent(UIUtils.getContext(), MySunDetailsActivity.class);
						intent.putExtra("sunFromdata", sunFromdata);
						getActivity().startActivity(intent);
					}
				});
				
				tv_commentno.setText(sunFromdata.replyCount+"");
				id_imageview = helper.getView(R.id.id_imageview);
				id_name.setText(sunFromdata.userName + "");
				id_time.setText(sunFromdata.shareDate + "");
				tv_commodity_name.setText(sunFromdata.shareTitle + "");
				tv_commodity_content.setText(sunFromdata.shareContent + "");
				//imageloader加载
				ImageLoader.getInstance().displayImage(sunFromdata.userFace, id_imageview,
						ImageLoaderOptions.headicon_options);
				// The small images feed the grid, while a tap on any thumbnail passes the row's
				// whole `shareImagesBig` list to the pager screen.
				List<String> list = sunFromdata.shareImages220;
				id_gridview.setAdapter(new CommonAdapter<String>(UIUtils.getContext(), list,
						R.layout.item_sunform_gridview) {
					private ImageView image_gridview;

					@Override
					public void convert(ViewHolder helper, String item, int position) {
						image_gridview = helper.getView(R.id.id_imageview);
						ImageLoader.getInstance().displayImage(item, image_gridview, ImageLoaderOptions.options);
						image_gridview.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(UIUtils.getContext(), ViewPagerActivity.class);
								intent.putStringArrayListExtra("shareImagesBig",(ArrayList<String>) sunFromdata.shareImagesBig);
								getActivity().startActivity(intent);
							}
						});
					}
				});
				// This button only closes the host activity.
				tv_try.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						getActivity().finish();
					}
				});
			}
		};
		lv_sunform.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}

	/**回调处理上拉下来的监听事件*/
	@Override
	public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
		if (CommonActivity.pull_refresh_scrollview.isFooterShown()) {
			// Example: after page 1 loads, `pageNo` is 2, so a footer pull with `hasNext` "true"
			// requests page 2.
			if ("true".equals(hasNext)) {
				httpSingle(pageNo);
			}
			
		} else if (CommonActivity.pull_refresh_scrollview.isHeaderShown()) {
			// 下拉刷新执行的操作
			pageNo = 1;
			httpSingle(1);
		}
		// Completion is signalled immediately, before the page arrives.
		CommonActivity.pull_refresh_scrollview.onRefreshComplete();
	}

	/**请求成功返回数据*/
	private RequestListener mySunFormCallBack = new RequestListener() {

		@Override
		public void onError(Request request, Exception e) {

		}

		@Override
		public void onResponse(String result) {
			LogUtils.i(result);
			String error_no = JsonUtils.getFieldValue(result, "error_no");
			if (error_no.equals("0")) {
				LogUtils.i(result);
				String data = JsonUtils.getFieldValue(result, "data");
				hasNext = JsonUtils.getFieldValue(data, "hasNext");
				String result1 = JsonUtils.getFieldValue(data, "result");
				// The field is replaced by just this page's items, and the adapter gets `true`
				// only when `pageNo` is 1.
				mySunFormList = (List<SunFormData>) JsonUtils.parseJsonToList(result1, new TypeToken<List<SunFormData>>() {}.getType());
				// 判断页数走不同的方法
				if (pageNo == 1) {
					adapter.reloadListView(mySunFormList, true);
				} else {
					adapter.reloadListView(mySunFormList, false);
				}
				// Every successful response advances the page, including the reload after a header
				// pull: page 1 loads, then `pageNo` becomes 2.
				pageNo++;
			} else if (error_no.equals("10017")) {
			    	VerificationUtil.isToken(mActivity);
			} else {
				String error_info = JsonUtils.getFieldValue(result, "error_info");
				showCodeErr(error_info);
			}
		}
	};
	
	
	@Override
	protected void processClick(View v) {
		super.processClick(v);
		switch (v.getId()) {
		// The empty-view button was hidden in `initView`, so this case is reached only if that
		// button is shown again.
		case R.id.id_emptybutton:
			startActivity(new Intent(mActivity, IssueSingleActivity.class));
			break;
		default:
			break;
		}
	}
}
