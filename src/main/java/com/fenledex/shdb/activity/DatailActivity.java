/*
 * Lists a logged-in user's withdrawal records page by page inside a pull-to-refresh scroll view.
 * initData builds the row adapter and requests page 1. onRefresh asks for page 1 again on a header
 * pull, or for the next page on a footer pull if the server last reported hasNext as "true".
 * httpdatail posts the token and paging fields, and datailCallBack parses the reply and hands the
 * rows to the adapter. pageNo and hasNext are shared by these methods, and the callback advances
 * pageNo after each successful page so that it names the next page to fetch.
 */
package com.fenledex.shdb.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.fenledex.shdb.R;
import com.fenledex.shdb.adapter.CommonAdapter;
import com.fenledex.shdb.adapter.ViewHolder;
import com.fenledex.shdb.base.BaseActivity;
import com.fenledex.shdb.bean.DatailData;
import com.fenledex.shdb.cache.CacheUtils;
import com.fenledex.shdb.global.CustomListviewInScrollView;
import com.fenledex.shdb.http.HttpHelper;
import com.fenledex.shdb.http.RequestListener;
import com.fenledex.shdb.pulltorefresh.library.PullToRefreshBase;
import com.fenledex.shdb.pulltorefresh.library.PullToRefreshScrollView;
import com.fenledex.shdb.util.ConfigUtils;
import com.fenledex.shdb.util.CustomRefreshStyle;
import com.fenledex.shdb.util.JsonUtils;
import com.fenledex.shdb.util.LogUtils;
import com.fenledex.shdb.util.UIUtils;
import com.fenledex.shdb.util.VerificationUtil;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DatailActivity extends BaseActivity implements
		PullToRefreshBase.OnRefreshListener<ScrollView> {

	private TextView title_middle;// 头
	private View back;
	private PullToRefreshScrollView sc_datail;
	private CustomListviewInScrollView lv_datail;
	private CommonAdapter<DatailData> datailAdapter;
	private Map<Object, Object> datailMap = new HashMap<>();
	List<DatailData> datailList = new ArrayList<>();
	/**
	 * Next page to request; set to 1 by initData and header pulls, and incremented by the response
	 * handler after each successful page.
	 */
	private int pageNo = 1;
	/**
	 * Raw hasNext string from the last successful response; it stays null until one arrives, so
	 * footer pulls fetch nothing before that.
	 */
	private String hasNext;
	private int pageSize;
	private TextView id_emptytext;
	private ImageView id_emptyimage;
	private Button id_emptybutton;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_single;
	}

	@Override
	protected void initView() {
		title_middle = (TextView) findViewById(R.id.title_middle);
		title_middle.setText("提现明细");
		back = findViewById(R.id.back);
		back.setVisibility(View.VISIBLE);
		sc_datail = (PullToRefreshScrollView) findViewById(R.id.sc_single);
		lv_datail = (CustomListviewInScrollView) findViewById(R.id.lv_single);
		new CustomRefreshStyle(sc_datail);
		CustomRefreshStyle.refreshAllScrollView();
		//数据为空显示
		RelativeLayout rl_empty = (RelativeLayout) findViewById(R.id.rl_empty);
		id_emptytext = (TextView) findViewById(R.id.id_emptytext);
		id_emptyimage = (ImageView) findViewById(R.id.id_emptyimage);
		id_emptybutton = (Button) findViewById(R.id.id_emptybutton);
		// The list shows rl_empty in its place while the adapter has no rows, so the text, image
		// and button configured below are what the user sees when there are no records.
		lv_datail.setEmptyView(rl_empty);
		id_emptybutton.setVisibility(View.VISIBLE);
		id_emptybutton.setText("立即推广");
		id_emptyimage.setBackground(getResources().getDrawable(R.drawable.head2));
		id_emptytext.setText("您还没有提现过呢~~~~");
	}

	@Override
	protected void processClick(View v) {
		super.processClick(v);
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.id_emptybutton:
			UIUtils.startActivity(ShareFriendsActivity.class);
			break;
		}
	}

	@Override
	protected void initData() {
		back.setOnClickListener(this);
		id_emptybutton.setOnClickListener(this);
		sc_datail.setOnRefreshListener(this);
		datailAdapter = new CommonAdapter<DatailData>(DatailActivity.this,
				datailList, R.layout.item_datail_list) {

			@Override
			public void convert(ViewHolder helper, DatailData datail, int position) {
				TextView tv_detail_name = helper.getView(R.id.tv_detail_name);
				TextView tv_detail_meny = helper.getView(R.id.tv_detail_meny);
				TextView tv_detail_bank = helper.getView(R.id.tv_detail_bank);
				TextView tv_detail_type = helper.getView(R.id.tv_detail_type);
				TextView tv_detail_bank_branch = helper
						.getView(R.id.tv_detail_bank_branch);
				TextView tv_detail_time = helper.getView(R.id.tv_detail_time);
				tv_detail_bank.setText("银行：" + datail.bankName);
				tv_detail_meny
						.setText(datail.money + "");
				tv_detail_time.setText("卡号：" + datail.bankNo);
				tv_detail_name.setText("开户人:" + datail.bankUser);
				tv_detail_bank_branch.setText("开户支行：" + datail.bankSubbranch);
				tv_detail_type.setText("(" + datail.status + ")");		
			}
		};

		lv_datail.setAdapter(datailAdapter);
		datailAdapter.notifyDataSetChanged();
		//初始化请求网络
		pageNo = 1;
		httpdatail(pageNo);
	}

	@Override
	public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
		if (sc_datail.isFooterShown()) {
			// Footer pull: fetches only when the last page said hasNext is "true". pageNo already
			// holds the following page, so after page 1 has loaded (pageNo is 2) this requests
			// page 2.
			if ("true".equals(hasNext)) {
				httpdatail(pageNo);
			}
		} else if (sc_datail.isHeaderShown()) {
			// Header pull restarts paging, so the response handler treats the reply as the first
			// page.
			pageNo = 1;
			httpdatail(pageNo);
		}
		// Ends the refresh animation at once, without waiting for the response, and also when no
		// request was sent.
		sc_datail.onRefreshComplete();
	}

	// 网络请求
	private void httpdatail(int pageNo) {
		String token = ConfigUtils.get("token");
		if (VerificationUtil.isToken(token)) {
			datailMap.clear();
			datailMap.put("token", token);
			datailMap.put("pageNo", pageNo);
			datailMap.put("pageSize", 10);// 默认请求10条
			datailMap.put("orderBy", "date");
			datailMap.put("order", "desc");
			datailMap.put("phoneType", CacheUtils.get("phoneType"));
			HttpHelper.postString("https://api.app.example/app/v1/user/applyMentionDetailList",
					datailMap, datailCallBack);
		} else {
			showCodeErr("请登录后再试");
		}
	}

	private RequestListener datailCallBack = new RequestListener() {
		@Override
		public void onResponse(String result) {
			LogUtils.i(result);
			// 获取请求码
			String code = JsonUtils.getFieldValue(result, "error_no");
			if (code.equals("0")) {// 请求加载参数列表
				String data = JsonUtils.getFieldValue(result, "data");
				hasNext = JsonUtils.getFieldValue(data, "hasNext");
				String resultList = JsonUtils.getFieldValue(data, "result");
				// datailList is replaced by this page's rows only, not by the rows gathered so
				// far.
				datailList = (List<DatailData>) JsonUtils.parseJsonToList(resultList,
						new TypeToken<List<DatailData>>() {
						}.getType());
				// The field pageNo still equals the requested page here: page 1 calls
				// reloadListView with true, later pages call it with false, and then pageNo moves
				// on by one.
				if (pageNo == 1) {
					datailAdapter.reloadListView(datailList, true);
				} else {
					datailAdapter.reloadListView(datailList, false);
				}
				pageNo++;
			} else if (code.equals("10017")) {// user模块，token失败
				VerificationUtil.isToken(DatailActivity.this);
			} else {
				String message = JsonUtils.getFieldValue(result,
						"error_info");
				showCodeErr(message);
			}
		}

		@Override
		public void onError(Request request, Exception e) {

		}
	};
}
