/*
 * Shows a pull-to-refresh list of users, fetched page by page from the invitedManageList endpoint
 * with the saved token. onStart always resets to page 1 and posts a request. The shared callback
 * parses each reply into ConsumptionData rows and reloads the adapter, passing true for page 1 and
 * false for later pages. Pulling the footer asks for the next page only while the last reply said
 * hasNext is "true", and pulling the header starts over at page 1. Rows whose userType is "3" show
 * a control that opens ConsumptionNextActivity for that user.
 */
package com.fenledex.shdb.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.fenledex.shdb.R;
import com.fenledex.shdb.adapter.CommonAdapter;
import com.fenledex.shdb.adapter.ViewHolder;
import com.fenledex.shdb.base.BaseActivity;
import com.fenledex.shdb.bean.ConsumptionData;
import com.fenledex.shdb.cache.CacheUtils;
import com.fenledex.shdb.global.CustomListviewInScrollView;
import com.fenledex.shdb.global.ImageLoaderOptions;
import com.fenledex.shdb.http.HttpHelper;
import com.fenledex.shdb.http.RequestListener;
import com.fenledex.shdb.pulltorefresh.library.PullToRefreshBase;
import com.fenledex.shdb.pulltorefresh.library.PullToRefreshScrollView;
import com.fenledex.shdb.ui.view.AroundCircleView;
import com.fenledex.shdb.util.ConfigUtils;
import com.fenledex.shdb.util.CustomRefreshStyle;
import com.fenledex.shdb.util.JsonUtils;
import com.fenledex.shdb.util.LogUtils;
import com.fenledex.shdb.util.RankUtils;
import com.fenledex.shdb.util.UIUtils;
import com.fenledex.shdb.util.VerificationUtil;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *我推广的用户
 */
public class ConsumptionActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener<ScrollView>{

	private TextView id_emptytext;
	private ImageView id_emptyimage;
	private Button id_emptybutton;
	private TextView title_middle;
	private View back;
	/**
	 * Request parameters, cleared and refilled on every call so that no key from an earlier page
	 * stays in the request.
	 */
	private Map<Object, Object> consumptionMap = new HashMap<Object, Object>();
	private CommonAdapter<ConsumptionData> consumptionAdapter;
	private PullToRefreshScrollView sc_consumption;
	/**
	 * Rows of the latest reply; the callback points this at each newly parsed page, so after the
	 * first response it is no longer the list the adapter was built with.
	 */
	private List<ConsumptionData> myconsumptionList = new ArrayList<ConsumptionData>();
	private CustomListviewInScrollView lv_consumption;
	/**
	 * The page the next request asks for; the callback reads this field, not the parameter of
	 * httpconsumption, to decide whether the reply was page 1.
	 */
	private int pageNo = 1;
	private int pageSize;
	/**
	 * Raw hasNext string from the last successful reply; it stays null until one arrives, so a
	 * footer pull before then sends nothing.
	 */
	private String hasNext;
	
	@Override
	protected void onStart() {
		super.onStart();
		
		// Resetting here means that coming back to this screen always reloads from page 1 instead
		// of appending.
		pageNo = 1;
		httpconsumption(pageNo);
		
	}
	/**
	 * Posts one page request only when VerificationUtil accepts the stored token; otherwise it
	 * shows an error and sends nothing. The page size is fixed at 10, and the callback relies on
	 * that when it decides whether to advance pageNo.
	 */
	private void httpconsumption(int pageNo) {
		String token = ConfigUtils.get("token");
		if (VerificationUtil.isToken(token)) {
			consumptionMap.clear();
			consumptionMap.put("token", token);
			consumptionMap.put("pageNo", pageNo);
			consumptionMap.put("pageSize", 10);
			consumptionMap.put("order", "desc");
			consumptionMap.put("phoneType", CacheUtils.get("phoneType"));
			HttpHelper.postString("http://api.example/snatch/v1/user/invitedManageList", consumptionMap, consumptionCallBack);
		} else {
			showCodeErr("请登录后再试");
		}
	}

	private RequestListener consumptionCallBack = new RequestListener() {

		@Override
		public void onResponse(String response) {
			
			LogUtils.i(response);
			// Every reply carries error_no; "0" means success, and its data object holds hasNext
			// and the result array.
			String error_no = JsonUtils.getFieldValue(response, "error_no");
			if (error_no.equals("0")) {
				LogUtils.i(response);
				String data = JsonUtils.getFieldValue(response, "data");	
				hasNext = JsonUtils.getFieldValue(data, "hasNext");
				String result = JsonUtils.getFieldValue(data, "result");
				myconsumptionList = (List<ConsumptionData>) JsonUtils.parseJsonToList(result, new TypeToken<List<ConsumptionData>>(){}.getType());
				// Page 1 passes true to reloadListView and every later page passes false; for
				// example, a header pull resets pageNo to 1, so its reply takes the true branch.
				if (pageNo == 1) {
					consumptionAdapter.reloadListView(myconsumptionList, true);
				} else {
					consumptionAdapter.reloadListView(myconsumptionList, false);
				}
				// pageNo advances only after a full page of 10 rows; a short page, such as 7 rows,
				// leaves it unchanged, so the next footer pull asks for the same page again.
				if (myconsumptionList.size() == 10) {
					pageNo++;
				}
			} else if (error_no.equals("10017")) {
				// Code 10017 goes to the activity overload of VerificationUtil.isToken instead of
				// showing error_info.
				VerificationUtil.isToken(ConsumptionActivity.this);
			} else {
				String error_info = JsonUtils.getFieldValue(response, "error_info");															
				showCodeErr(error_info);
			}
		}

		@Override
		public void onError(Request request, Exception e) {
			
		}
	};

	@Override
	protected int getLayoutId() {
		return R.layout.activity_single;
	} 

	@Override
	protected void initView() {
		title_middle = (TextView) findViewById(R.id.title_middle);
		title_middle.setText("小伙伴消费踪迹");
				
		back = findViewById(R.id.back);		
		back.setVisibility(View.VISIBLE);
		
		sc_consumption = (PullToRefreshScrollView) findViewById(R.id.sc_single);
		lv_consumption = (CustomListviewInScrollView) findViewById(R.id.lv_single);

		new CustomRefreshStyle(sc_consumption);
		CustomRefreshStyle.refreshAllScrollView();
		RelativeLayout emptyView=(RelativeLayout) findViewById(R.id.rl_empty);
		id_emptytext = (TextView) findViewById(R.id.id_emptytext);
		id_emptyimage = (ImageView) findViewById(R.id.id_emptyimage);
		id_emptybutton = (Button) findViewById(R.id.id_emptybutton);
		// The list shows rl_empty whenever the adapter has no rows, with a button that leads to
		// ShareFriendsActivity.
		lv_consumption.setEmptyView(emptyView);
		id_emptybutton.setVisibility(View.VISIBLE);
		id_emptybutton.setText("立即推广");
		id_emptyimage.setBackground(this.getResources().getDrawable(R.drawable.head2));
		id_emptytext.setText("暂无小伙伴");
		lv_consumption.setFooterDividersEnabled(true);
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

	@Override
	protected void initData() {
		back.setOnClickListener(this);
		id_emptybutton.setOnClickListener(this);
		sc_consumption.setOnRefreshListener(this);
		// The adapter starts on the current, still empty list, and rows arrive later through
		// reloadListView in the callback, so this must run before any response is handled.
		consumptionAdapter = new CommonAdapter<ConsumptionData>(this, myconsumptionList, R.layout.item_consumption_list) {
			@Override
			public void convert(ViewHolder helper,final ConsumptionData myConsumption, int position) {
				TextView tv_consumption_user_id = helper.getView(R.id.tv_consumption_user_id);
				AroundCircleView ac_consumption_head_portrait = (AroundCircleView) helper.getView(R.id.ac_consumption_head_portrait);
				TextView tv_consumption_type = helper.getView(R.id.tv_consumption_type);
				TextView tv_consumption_examine = helper.getView(R.id.tv_consumption_examine);
				TextView tv_consumption_time_content = helper.getView(R.id.tv_consumption_time_content);
				
				tv_consumption_user_id.setText(myConsumption.userName + "");
				// Shows experience divided by 10; for example, experience 250 displays 25元.
				tv_consumption_time_content.setText("消费总额："+myConsumption.experience/10+"元");
				ImageLoader.getInstance().displayImage(myConsumption.faceImg, ac_consumption_head_portrait,ImageLoaderOptions.pager_options);
				String typeName = RankUtils.getUserType(myConsumption.userType);
				tv_consumption_type.setText(typeName);
				
				// Only userType "3" shows the examine control; visibility is set both ways so that
				// a row view reused for another item does not keep the earlier state.
				if("3".equals(myConsumption.userType)){
					tv_consumption_examine.setVisibility(View.VISIBLE);
				}else{
					tv_consumption_examine.setVisibility(View.GONE);
				}
				// The listener captures this row's item, so the next screen receives that user's
				// userId as the "userId" extra.
				tv_consumption_examine.setOnClickListener( new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(ConsumptionActivity.this,ConsumptionNextActivity.class);
						intent.putExtra("userId", myConsumption.userId);
						ConsumptionActivity.this.startActivity(intent);
						
					}
				});
			}
		};
		
		lv_consumption.setAdapter(consumptionAdapter);
		consumptionAdapter.notifyDataSetChanged();
	}

	@Override
	public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
		// A footer pull fetches pageNo only when the last reply said hasNext is "true"; a header
		// pull starts over at page 1.
		if (sc_consumption.isFooterShown()) {
			if("true".equals(hasNext)){			
				httpconsumption(pageNo);				
			}
  	    } else if (sc_consumption.isHeaderShown()) {
  	    	pageNo=1;
  	    	httpconsumption(pageNo);
  	    }
		// Called right after the request is posted, not from the callback.
		sc_consumption.onRefreshComplete();
	}

	
}
