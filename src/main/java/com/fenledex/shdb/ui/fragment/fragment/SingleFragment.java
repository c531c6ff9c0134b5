/*
 * Lists the share posts of one user, whose id is passed to the constructor, in a pull-to-refresh
 * scroll view, ten posts per page. onStart resets to page 1 and posts to userPostList.
 * shareCallBack parses the result list and hands it to the adapter, with true for page 1 and false
 * for later pages, then advances pageNo. Pulling down reloads page 1, and pulling up asks for the
 * next page only while the last reply's hasNext was "true". Each row holds a grid of thumbnails:
 * tapping the row opens MySunDetailsActivity with the post, and tapping a thumbnail opens
 * ViewPagerActivity with the full-size image list.
 */
package com.fenledex.shdb.ui.fragment.fragment;

import android.app.Activity;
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
import com.fenledex.shdb.activity.ElseUserActivity;
import com.fenledex.shdb.activity.MySunDetailsActivity;
import com.fenledex.shdb.activity.ViewPagerActivity;
import com.fenledex.shdb.adapter.CommonAdapter;
import com.fenledex.shdb.adapter.ViewHolder;
import com.fenledex.shdb.base.EUFragment;
import com.fenledex.shdb.bean.SunFormData;
import com.fenledex.shdb.cache.CacheUtils;
import com.fenledex.shdb.global.CustomListviewInScrollView;
import com.fenledex.shdb.global.ImageLoaderOptions;
import com.fenledex.shdb.global.MyGridView;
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

public class SingleFragment extends EUFragment implements
		PullToRefreshBase.OnRefreshListener<ScrollView> {

	private PullToRefreshScrollView sc_fragment;
	private Activity context;
	private CustomListviewInScrollView lv_fragment;
	private CommonAdapter<SunFormData> singleAdapter;
	private ImageView id_emptyimage;
	private RelativeLayout rl_gone;
	private Button id_emptybutton;
	private TextView id_emptytext;
	/**
	 * The user whose posts are listed, sent as userId.
	 */
	private int id;

	/**
	 * The activity is kept as the adapter's context; the views are only looked up later, in
	 * initView.
	 */
	public SingleFragment(ElseUserActivity context, int id) {
		this.id = id;
		this.context = context;

	}

	private Map<Object, Object> shareMap = new HashMap<Object, Object>();
	/**
	 * The list the adapter is built with. onResponse replaces the field with each page's parsed
	 * list, and that list is then passed to reloadListView.
	 */
	List<SunFormData> mySingleList = new ArrayList<SunFormData>();
	/**
	 * The hasNext string from the last successful reply. It is null until then, so a pull-up
	 * before any reply sends nothing.
	 */
	private String hasNext;
	/**
	 * The next page to request. For example, onStart sets 1; a successful reply makes it 2; a
	 * pull-up then sends page 2, and its reply makes it 3.
	 */
	private int pageNo = 1;

	@Override
	public void onStart() {
		super.onStart();

		// Reset before each fetch, so coming back to this screen reloads from the first page.
		pageNo = 1;

		httpShare(pageNo);
	}

	/**
	 * The argument only fills the request. shareCallBack reads the pageNo field, which callers
	 * keep equal to this value.
	 */
	private void httpShare(int pageNo) {
		shareMap.clear();
		shareMap.put("userId", id);
		shareMap.put("pageNo", pageNo);
		shareMap.put("pageSize", 10);
		shareMap.put("phoneType", CacheUtils.get("phoneType"));// 设备key
		HttpHelper.postString("https://api.example/snatch/v1/shareShow/userPostList", shareMap, shareCallBack);
	}

	private RequestListener shareCallBack = new RequestListener() {
		@Override
		public void onResponse(String response) {
			LogUtils.i(response);
			// Stops the indicator before error_no is checked, so it stops for both success and
			// error codes.
			sc_fragment.onRefreshComplete();
			String error_no = JsonUtils.getFieldValue(response, "error_no");
			if (error_no.equals("0")) {
				LogUtils.i(response);

				String data = JsonUtils.getFieldValue(response, "data");
				hasNext = JsonUtils.getFieldValue(data, "hasNext");
				String result = JsonUtils.getFieldValue(data, "result");
				mySingleList = (List<SunFormData>) JsonUtils.parseJsonToList(
						result, new TypeToken<List<SunFormData>>() {
						}.getType());// 二级解析

				// The field still holds the page just requested, because it is only incremented
				// after this step.
				if (pageNo == 1) {
					singleAdapter.reloadListView(mySingleList, true);
				} else {
					singleAdapter.reloadListView(mySingleList, false);
				}

				// Advanced only on success, so a failed or rejected page is asked for again on the
				// next pull-up.
				pageNo++;
			} else {
				String error_info = JsonUtils
						.getFieldValue(response, "error_info");
				showCodeErr(error_info);

			}

		}

		@Override
		public void onError(Request request, Exception e) {
			sc_fragment.onRefreshComplete();
			// A network failure leaves pageNo and hasNext as they were.
			showCodeErr("网络连接失败！");
		}
	};

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_eu;
	}

	@Override
	protected void initView() {
		sc_fragment = (PullToRefreshScrollView) findViewById(R.id.sc_fragment);
		lv_fragment = (CustomListviewInScrollView) findViewById(R.id.lv_fragment);

		id_emptyimage = (ImageView) findViewById(R.id.id_emptyimage);
		rl_gone = (RelativeLayout) findViewById(R.id.rl_gone);
		id_emptybutton = (Button) findViewById(R.id.id_emptybutton);
		id_emptytext = (TextView) findViewById(R.id.id_emptytext);

		// Texts for the empty view; its retry button is hidden because the list is refilled only
		// by pulling.
		id_emptytext.setText("他还没有晒单呢~~~");
		id_emptytext.setVisibility(View.VISIBLE);
		id_emptybutton.setVisibility(View.GONE);

		id_emptyimage.setBackgroundResource(R.drawable.eno_sunform);
		// rl_gone is shown by the list whenever the adapter has no rows.
		lv_fragment.setEmptyView(rl_gone);
		new CustomRefreshStyle(sc_fragment);
		CustomRefreshStyle.refreshAllScrollView();

	}

	@Override
	protected void initData() {
		sc_fragment.setOnRefreshListener(this);
		// The adapter is created here, after initView, so shareCallBack must not run before
		// initData.
		singleAdapter = new CommonAdapter<SunFormData>(context, mySingleList,
				R.layout.item_sunform_listview) {
			private TextView id_name;
			private TextView id_time;
			private ImageView id_imageview;
			private MyGridView id_gridview;
			private TextView tv_try;
			private TextView tv_commodity_name;
			private LinearLayout container;
			private TextView tv_commodity_content;

			// Runs for each row. The fields above are overwritten on every call, so they always
			// hold the views of the row most recently bound.
			@Override
			public void convert(ViewHolder helper, SunFormData item,
					int position) {

				id_gridview = (MyGridView) helper.getView(R.id.id_gridview);
				tv_try = (TextView) helper.getView(R.id.tv_try);
				id_name = (TextView) helper.getView(R.id.id_name);
				id_time = (TextView) helper.getView(R.id.id_time);
				id_imageview = (ImageView) helper.getView(R.id.id_imageview);
				tv_commodity_name = (TextView) helper.getView(R.id.tv_commodity_name);
				tv_commodity_content = (TextView) helper
						.getView(R.id.tv_commodity_content);
				container = (LinearLayout) helper.getView(R.id.container);

				container.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(UIUtils.getContext(),
								MySunDetailsActivity.class);
						// The whole post is passed as an extra, so the detail screen needs no
						// further request for it.
						intent.putExtra("sunFromdata", item);
						getActivity().startActivity(intent);

					}
				});

				id_name.setText(item.userName + "");
				id_time.setText(item.shareDate + "");
				tv_commodity_name.setText(item.shareTitle + "");
				tv_commodity_content.setText(item.shareContent + "");
				ImageLoader.getInstance().displayImage(item.userFace,
						id_imageview, ImageLoaderOptions.headicon_options);// 头像
																				// 一般用headicon

				List<String> list = item.shareImages220;
				// A final copy of the post, because the inner adapter's convert reuses the name
				// item for the image URL.
				final SunFormData sunFromdata = item;
				id_gridview.setAdapter(new CommonAdapter<String>(UIUtils
						.getContext(), list,
						R.layout.item_sunform_gridview) {
					@Override
					public void convert(ViewHolder helper, String item,
							int position) {
						ImageView image_gridview = (ImageView) helper
								.getView(R.id.id_imageview);

						ImageLoader.getInstance().displayImage(item,
								image_gridview, ImageLoaderOptions.options);

						image_gridview.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent intent = new Intent(UIUtils
										.getContext(), ViewPagerActivity.class);
								// The cast only succeeds if shareImagesBig is an ArrayList at run
								// time; any other List type throws ClassCastException here.
								intent.putStringArrayListExtra(
										"shareImagesBig",
										(ArrayList<String>) sunFromdata.shareImagesBig);
								getActivity().startActivity(intent);

							}

						});

					}
				});

				// The try label is hidden on every row in this list.
				tv_try.setVisibility(View.GONE);
			}

		};
		lv_fragment.setAdapter(singleAdapter);
		singleAdapter.notifyDataSetChanged();
	}

	@Override
	public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
		if (sc_fragment.isFooterShown()) {
			// The comparison is made on the literal, so a null hasNext simply skips the request
			// instead of throwing.
			if ("true".equals(hasNext)) {
				httpShare(pageNo);
				return;
			}
		} else if (sc_fragment.isHeaderShown()) {
			// 每次加载的pageNo都有变化
			pageNo = 1;
			httpShare(1);
			return;
		}

		// Called here only when no request is sent; otherwise the reply closes the indicator, so
		// no second pull asks for the same page while the first is on its way.
		sc_fragment.onRefreshComplete();

	}

}
