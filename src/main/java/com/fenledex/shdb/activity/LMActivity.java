/*
 * Shows the user's LMData records as a paged list in a pull-to-refresh scroll view, with each row
 * showing description, userName, buyMoney, commission and date. Each onStart resets to page 1 and
 * requests it, while initData only builds the adapter. lmCallBack parses data.result and, on
 * success, advances pageNo, so pageNo always names the next page to fetch. A footer pull requests
 * that page only if the last response said hasNext is "true"; a header pull starts again at page
 * 1.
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
import com.fenledex.shdb.bean.LMData;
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

public class LMActivity extends BaseActivity implements
		PullToRefreshBase.OnRefreshListener<ScrollView> {

	private TextView title_middle;
	private View back;
	private CustomListviewInScrollView lv_lm;
	private CommonAdapter<LMData> lmAdapter;
	private PullToRefreshScrollView sc_lm;
	private Map<Object, Object> lmMap = new HashMap<Object, Object>();
	private Button id_emptybutton;
	private ImageView id_emptyimage;
	private String hasNext;
	private int pageSize;
	private TextView id_emptytext;

	/**
	 * This runs every time the activity becomes visible, so coming back from another screen
	 * refetches page 1.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		pageNo = 1;
		httplm(pageNo);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_single;
	}

	@Override
	protected void initView() {
		title_middle = (TextView) findViewById(R.id.title_middle);
		title_middle.setText("查看佣金");
		back = findViewById(R.id.back);
		back.setVisibility(View.VISIBLE);
		sc_lm = (PullToRefreshScrollView) findViewById(R.id.sc_single);
		lv_lm = (CustomListviewInScrollView) findViewById(R.id.lv_single);
		new CustomRefreshStyle(sc_lm).refreshAllScrollView();
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.rl_empty);
		id_emptytext = (TextView) findViewById(R.id.id_emptytext);
		id_emptyimage = (ImageView) findViewById(R.id.id_emptyimage);
		id_emptybutton = (Button) findViewById(R.id.id_emptybutton);
		lv_lm.setEmptyView(layout);
		id_emptybutton.setVisibility(View.VISIBLE);
		id_emptybutton.setText("立即推广");
		id_emptyimage.setBackground(getResources().getDrawable(
				R.drawable.head2));
		id_emptytext.setText("您还没有佣金呢~~~~");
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
		default:
			break;
		}
	}

	/**
	 * lmList starts as the list backing the adapter, but lmCallBack replaces it with each parsed
	 * page.
	 */
	List<LMData> lmList = new ArrayList<>();

	@Override
	protected void initData() {
		back.setOnClickListener(this);
		id_emptybutton.setOnClickListener(this);
		sc_lm.setOnRefreshListener(this);
		lmAdapter = new CommonAdapter<LMData>(this, lmList,
				R.layout.item_lm_list) {

			@Override
			public void convert(ViewHolder helper, LMData lm, int position) {
				TextView tv_lm_title = helper.getView(R.id.tv_lm_title);
				TextView tv_lic_name = helper.getView(R.id.tv_lic_name);
				TextView tv_lic_usermeny = helper.getView(R.id.tv_lic_usermeny);
				TextView tv_lic_city_agency = helper
						.getView(R.id.tv_lic_city_agency);
				TextView tv_lic_money = helper.getView(R.id.tv_lic_money);
				// Each value is joined to a string, so a null field appears as the text null.
				tv_lic_city_agency.setText("时间：" + lm.date);
				tv_lm_title.setText("" + lm.description);
				tv_lic_name.setText("" + lm.userName);
				tv_lic_usermeny.setText("" + lm.buyMoney);
				tv_lic_money.setText("" + lm.commission);
			}
		};
		lv_lm.setAdapter(lmAdapter);
		lmAdapter.notifyDataSetChanged();
	}

	private RequestListener lmCallBack = new RequestListener() {

		@Override
		public void onResponse(String response) {
			LogUtils.i(response);
			String error_no = JsonUtils.getFieldValue(response, "error_no");
			// Example: a header pull sets pageNo to 1, success loads that page and raises pageNo
			// to 2, a footer pull then sends 2, and success raises it to 3.
			if (error_no.equals("0")) {
				LogUtils.i(response);
				String data = JsonUtils.getFieldValue(response, "data");
				hasNext = JsonUtils.getFieldValue(data, "hasNext");
				String result = JsonUtils.getFieldValue(data, "result");
				lmList = (List<LMData>) JsonUtils.parseJsonToList(result,
						new TypeToken<List<LMData>>() {
						}.getType());
				// The second argument is true only when pageNo is 1, which is the case after
				// onStart or a header pull.
				if (pageNo == 1) {
					lmAdapter.reloadListView(lmList, true);
				} else {
					lmAdapter.reloadListView(lmList, false);
				}
				// next footer refresh loads the following page
				pageNo++;
			} else if (error_no.equals("10017")) {
				VerificationUtil.isToken(LMActivity.this);
			} else {
				String error_info = JsonUtils.getFieldValue(response,
						"error_info");
				showCodeErr(error_info);
			}
		}

		// A network failure shows no message and leaves pageNo unchanged, so the next footer pull
		// asks for the same page again.
		@Override
		public void onError(Request request, Exception e) {
		}
	};
	/**
	 * The next page to request; it starts at 1, goes up only after a successful response and is
	 * reset by onStart or a header pull.
	 */
	private int pageNo = 1;

	/**
	 * Each request asks for 10 rows with order desc, plus the token and phoneType; without a valid
	 * token the method only shows an error and sends nothing.
	 */
	private void httplm(int pageNo) {
		String token = ConfigUtils.get("token");
		if (VerificationUtil.isToken(token)) {
			lmMap.clear();
			lmMap.put("token", token);
			lmMap.put("pageNo", pageNo);
			lmMap.put("pageSize", 10);
			lmMap.put("order", "desc");
			lmMap.put("phoneType", CacheUtils.get("phoneType"));
			HttpHelper.postString("http://api.example/fenledex_snatch/v1/user/commissionDetailList", lmMap,
					lmCallBack);
		} else {
			showCodeErr("请登录后再试");
		}
	}

	@Override
	public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
		if (sc_lm.isFooterShown()) {
			// A footer pull sends the current pageNo, which already points one past the last page
			// loaded.
			if ("true".equals(hasNext)) httplm(pageNo);
		} else if (sc_lm.isHeaderShown()) {
			pageNo = 1;
			httplm(1);
		}
		// The refresh indicator is closed at once, before the response arrives.
		sc_lm.onRefreshComplete();
	}
}
