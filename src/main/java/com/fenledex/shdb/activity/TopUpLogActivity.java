/*
 * Shows the signed-in user's top-up records as a paged list inside a pull-to-refresh scroll view.
 * Every fetch goes through getHttpData, which posts the stored token, the page number and a fixed
 * page size to the account-detail endpoint. The shared callBack parses the reply, and getResult
 * hands the parsed page to the adapter. The field currentpage links these steps: onStart and
 * pull-down reset it to 1, pull-up advances it only while the server's hasNext flag is "true", and
 * getResult reads it to choose how the adapter is reloaded.
 */
package com.fenledex.shdb.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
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
import com.fenledex.shdb.bean.AccountDetail;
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
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 充值记录界面
 */
public class TopUpLogActivity extends BaseActivity{

	private RelativeLayout back;
	private PullToRefreshScrollView pull_refresh_scrollview;
	private CommonAdapter<AccountDetail> adapter;
	private View emptyView;
	private TextView title_middle;
	/**
	 * Holds the last reply's error_no; "0" means success and "10017" sends the user to the login
	 * screen.
	 */
	private String error_no;
	private TextView id_emptytext;
	private Button id_emptybutton;
	private ImageView id_emptyimage;
	private String error_info;
	/**
	 * Request parameters reused by every fetch; each call overwrites the same five keys rather
	 * than building a new map.
	 */
	private Map<Object, Object> map = new HashMap<Object, Object>();
	private String token;
	private String result;
	private String data;
	/**
	 * Replaced by each parsed page in getResult; the adapter gets it at construction and
	 * afterwards through reloadListView.
	 */
	private List<AccountDetail> accountDetail = new ArrayList<AccountDetail>();
	/**
	 * 1-based page number sent as pageNo; getResult reads it again once the reply arrives.
	 */
	private int currentpage = 1;
	private CustomListviewInScrollView customlistview;
	/**
	 * Raw hasNext string from the last successful reply; it is null until then, so pull-up does
	 * nothing before the first page loads.
	 */
	private String hasNext;

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_lucky_content;
	}

	@Override
	protected void initView() {
		pull_refresh_scrollview = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);
		customlistview = (CustomListviewInScrollView)findViewById(R.id.customlistview);
		title_middle = (TextView) findViewById(R.id.title_middle);
		id_emptytext = (TextView)findViewById(R.id.id_emptytext);
		id_emptybutton = (Button)findViewById(R.id.id_emptybutton);
		id_emptyimage = (ImageView)findViewById(R.id.id_emptyimage);
		id_emptyimage.setBackgroundResource(R.drawable.no_award);
		back = (RelativeLayout) findViewById(R.id.back);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(this);
		customlistview.setDivider(new ColorDrawable(getResources().getColor(R.color.text_grayb)));
		customlistview.setDividerHeight(1);
		customlistview.setFooterDividersEnabled(true);
		customlistview.setHeaderDividersEnabled(false);
		id_emptybutton.setOnClickListener(this);
		// The empty-state button has a click listener but stays hidden on this screen, so only the
		// text and image show.
		id_emptybutton.setVisibility(View.GONE);
		title_middle.setText("充值记录");
		id_emptytext.setText("这里还没有您的充值记录");
		new CustomRefreshStyle(pull_refresh_scrollview);
		CustomRefreshStyle.refreshAllScrollView();
		emptyView =  findViewById(R.id.emptyView);
	}

	@Override
	protected void initData() {
		
		adapter = new CommonAdapter<AccountDetail>(UIUtils.getContext(),accountDetail,R.layout.item_listview_topup) {
			private TextView tv_date;
			private TextView tv_method;
			private TextView tv_topmoney;
			@Override
			public void convert(ViewHolder helper, AccountDetail item,int position) {
				tv_method = (TextView) helper.getView(R.id.tv_method);
				tv_date = (TextView) helper.getView(R.id.tv_date);
				tv_topmoney = (TextView) helper.getView(R.id.tv_topmoney);
				tv_method.setText(item.getInterfaceType());
				tv_date.setText(item.getDate());
				tv_topmoney.setText("¥"+item.getMoney());
			}
		};
		// The list shows emptyView while the adapter has no rows, both before the first page
		// arrives and when the user has no records.
		customlistview.setEmptyView(emptyView);
		customlistview.setAdapter(adapter);
		pull_refresh_scrollview.setOnRefreshListener(refreshListener);
	}
	

	private PullToRefreshBase.OnRefreshListener2<ScrollView> refreshListener = new PullToRefreshBase.OnRefreshListener2<ScrollView>() {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
			currentpage = 1;
			getHttpData();
			// Called right after the request is sent rather than from the callback, so the refresh
			// indicator closes without waiting for the reply.
			pull_refresh_scrollview.onRefreshComplete();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
			// String comparison against the server's flag; any other value, including null, leaves
			// currentpage unchanged and only closes the indicator.
			if ("true".equals(hasNext)) {
				currentpage++;
				getHttpData();
			}
			pull_refresh_scrollview.onRefreshComplete();
		}
	};
	
	@Override
	protected void onStart() {
		super.onStart();
		// onStart runs each time the activity becomes visible, so the list reloads from page 1 on
		// every return to this screen.
		currentpage = 1;
		getHttpData();
	}
	
	
	
	private void getHttpData() {
		token = ConfigUtils.get("token");
		map.put("token", token);
		map.put("phoneType",CacheUtils.get("phoneType"));
		map.put("pageNo",currentpage);
		// 12 rows per page; with pageNo 3 the server is asked for the third batch of 12.
		map.put("pageSize",12);
		map.put("accountType",3);
		HttpHelper.postString("http://a.lucky.example/snatch/v1/user/accountDetailList", map,callBack );
	}

	private RequestListener callBack = new RequestListener() {
		
		@Override
		public void onResponse(String response) {
			error_no = JsonUtils.getFieldValue(response, "error_no");
			LogUtils.i(response);
			// On success, data holds result, the JSON array of records, and hasNext, the flag that
			// pull-up reads.
			if (error_no.equals("0")) {
				data = JsonUtils.getFieldValue(response, "data");
				result = JsonUtils.getFieldValue(data, "result");
				hasNext = JsonUtils.getFieldValue(data, "hasNext");
				getResult(result);
			}else if (error_no.equals("10017")) {
				// This activity is not finished, so when it becomes visible again, onStart fetches
				// page 1 once more.
				startActivity(new Intent(TopUpLogActivity.this,LoginActivity.class));
			}else{
				error_info = JsonUtils.getFieldValue(response, "error_info");
				UIUtils.showToast(error_info);
			}
		}

		@Override
		public void onError(Request request, Exception e) {
			
		}
	};
	private void getResult(String result) {
		// An empty or null result leaves the adapter unchanged.
		if (!TextUtils.isEmpty(result)) {
			accountDetail = (List<AccountDetail>) JsonUtils.parseJsonToList(result, new TypeToken<List<AccountDetail>>() {}.getType());
			// The first page passes true and later pages pass false; after a pull-up from page 1
			// with hasNext "true", currentpage is 2, so false is passed.
			if (currentpage==1) {
				adapter.reloadListView(accountDetail, true);
			}else {
				adapter.reloadListView(accountDetail, false);
			}
		}
	}
	
	@Override
	protected void processClick(View v) {
		// Calls super first so the base-class click handling still runs; only the back layout is
		// handled here, by closing the screen.
		super.processClick(v);
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;

		default:
			break;
		}
	}
}
