/*
 * Shows another user's winning records, fetched page by page over HTTP and listed inside a
 * pull-to-refresh scroll view. onStart and a header pull request page 1. A footer pull requests
 * the next page only while the last successful response gave hasNext as "true". The field pageNo
 * links request and response: the callback reads it to choose the adapter reload flag and then
 * advances it. Tapping a row opens the detail screen with that record's spellbuyProductId.
 */
package com.fenledex.shdb.ui.fragment.fragment;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.fenledex.shdb.R;
import com.fenledex.shdb.activity.AwardDetailActivity;
import com.fenledex.shdb.activity.ElseUserActivity;
import com.fenledex.shdb.adapter.CommonAdapter;
import com.fenledex.shdb.adapter.ViewHolder;
import com.fenledex.shdb.base.EUFragment;
import com.fenledex.shdb.bean.MySingle;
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

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AwardFragment extends EUFragment implements PullToRefreshBase.OnRefreshListener<ScrollView>,
		AdapterView.OnItemClickListener {

	private PullToRefreshScrollView sc_fragment;
	private CustomListviewInScrollView lv_fragment;
	private RelativeLayout rl_gone;
	/**
	 * Request parameters reused by every call to httpAward; it is cleared first so each request
	 * carries only the four keys set there.
	 */
	private Map<Object, Object> awardMap = new HashMap<Object, Object>();
	private CommonAdapter<MySingle> singleAdapter;
	List<MySingle> awardList = new ArrayList<MySingle>();
	/**
	 * Next page to request: set to 1 on start and on a header pull, and raised by one after each
	 * successful response, e.g. 1 becomes 2 once page 1 has loaded.
	 */
	private int pageNo = 1;
	private int id;
	private Activity context;
	private ImageView id_emptyimage;
	private Button id_emptybutton;
	private TextView id_emptytext;
	/**
	 * Raw hasNext text from the last successful response; it stays null until then, so a footer
	 * pull before any response sends nothing.
	 */
	private String hasNext;

	/**
	 * Keeps the hosting activity for the adapter and the id of the user whose records are
	 * requested.
	 */
	public AwardFragment(ElseUserActivity context, int id) {
		this.id = id;
		this.context = context;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Resets paging each time the fragment starts, so coming back to it reloads from page 1.
		pageNo = 1;
		httpAward(pageNo);
	}

	/**
	 * The parameter shadows the field; the callback still reads the field pageNo, so callers set
	 * the field before calling.
	 */
	private void httpAward(int pageNo) {
		awardMap.clear();
		awardMap.put("userId", id);
		awardMap.put("pageNo", pageNo);
		awardMap.put("pageSize", 10);
		awardMap.put("phoneType", CacheUtils.get("phoneType"));
		HttpHelper.postString("http://api.example/snatch/v1/u/getBuyList", awardMap, awardCallBack);
	}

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
		id_emptytext.setText("他还没有中奖呢~~~");
		id_emptybutton.setVisibility(View.GONE);
		id_emptyimage.setBackgroundResource(R.drawable.no_award);
		// rl_gone, prepared above with the no-award text and image and a hidden button, becomes
		// the list's empty view.
		lv_fragment.setEmptyView(rl_gone);
		new CustomRefreshStyle(sc_fragment);
		CustomRefreshStyle.refreshAllScrollView();
	}

	@Override
	protected void initData() {
		sc_fragment.setOnRefreshListener(this);
		singleAdapter = new CommonAdapter<MySingle>(context, awardList, R.layout.item_single_list) {

			@Override
			public void convert(ViewHolder helper, MySingle mySingle, int position) {
				ImageView iv_single = helper.getView(R.id.iv_single);
				TextView tv_single_name = helper.getView(R.id.tv_single_name);
				TextView tv_luck_number = helper.getView(R.id.tv_luck_number);
				TextView tv_participation_number = helper.getView(R.id.tv_participation_number);
				TextView tv_announce_time = helper.getView(R.id.tv_announce_time);
				TextView tv_single_number = helper.getView(R.id.tv_single_number);
				TextView tv_single_mine = helper.getView(R.id.tv_single_mine);
				ImageLoader.getInstance().displayImage(mySingle.productImg, iv_single,
						ImageLoaderOptions.pager_options);
				// The period goes before the name, e.g. period 12 and name X give "(第12期)X".
				tv_single_name.setText("(第" + mySingle.productPeriod + "期)" + mySingle.productName);
				tv_luck_number.setText(mySingle.randomNumber + "");
				tv_single_number.setText(mySingle.productPrice + "");
				tv_participation_number.setText(mySingle.buyNumberCount + "");
				tv_announce_time.setText(mySingle.announcedTime + "");
				// The tv_single_mine view is hidden for every row in this list.
				tv_single_mine.setVisibility(View.GONE);
			}
		};
		lv_fragment.setAdapter(singleAdapter);
		singleAdapter.notifyDataSetChanged();
		lv_fragment.setOnItemClickListener(this);
	}

	/**
	 * One listener serves every request, for first pages and later pages alike.
	 */
	private RequestListener awardCallBack = new RequestListener() {

		@Override
		public void onResponse(String content) {
			// Ends the refresh indicator first, so it stops whether or not the server reports
			// success.
			sc_fragment.onRefreshComplete();
			String error_no = JsonUtils.getFieldValue(content, "error_no");
			// An error_no of "0" means success; any other value shows the server's error_info
			// instead.
			if (error_no.equals("0")) {
				String data = JsonUtils.getFieldValue(content, "data");
				hasNext = JsonUtils.getFieldValue(data, "hasNext");
				String result = JsonUtils.getFieldValue(data, "result");
				Type listType = new TypeToken<List<MySingle>>() {
				}.getType();
				awardList = (List<MySingle>) JsonUtils.parseJsonToList(result, listType);
				// pageNo still names the page just received, since it is raised only afterwards;
				// the flag is true only when that page is 1.
				if (pageNo == 1) {
					singleAdapter.reloadListView(awardList,true);
				} else {
					singleAdapter.reloadListView(awardList,false);
				}
				// Raised only on success, so after a failed page the next footer pull asks for the
				// same page again.
				pageNo++;
			} else {
				String error_info = JsonUtils.getFieldValue(content, "error_info");
				showCodeErr(error_info);
			}
		}

		@Override
		public void onError(Request request, Exception error) {
			// Shows a fixed network failure message and leaves pageNo unchanged.
			sc_fragment.onRefreshComplete();
			showCodeErr("网络连接失败！");
		}
	};

	@Override
	public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
		// 检查是否上滑到底部
		if (sc_fragment.isFooterShown()) {
			// 判断是否还有更多
			if ("true".equals(hasNext)) {
				httpAward(pageNo);
				return;
			}
		} else if (sc_fragment.isHeaderShown()) {
			pageNo = 1;
			httpAward(pageNo);
			return;
		}
		// Ends the refresh indicator here only when no request is sent; otherwise the response
		// ends it, so no second pull asks for the same page while the first is on its way.
		sc_fragment.onRefreshComplete();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The tapped row's spellbuyProductId is passed on to the detail screen as an Intent extra
		// under the same name.
		MySingle item = singleAdapter.getItem(position);
		int spellbuyProductId = item.spellbuyProductId;
		Intent intent = new Intent();
		intent.putExtra("spellbuyProductId", spellbuyProductId);
		LogUtils.i("----" + spellbuyProductId);
		UIUtils.startActivity(AwardDetailActivity.class, intent);
	}

}
