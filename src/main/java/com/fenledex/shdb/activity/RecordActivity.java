/*
 * Shows the signed-in user's purchase records in two tabs, underway and published. Each tab is a
 * pull-to-refresh scroll view that wraps a list whose adapter is built in initData over a list the
 * activity owns. userBuyList posts a one-page request that carries the current tab in "status".
 * Its wrapper stamps replyStatus before recordCallBack parses the reply, so the reply lands in the
 * tab that asked for it even if the user has switched tabs since. Each tab keeps its own page
 * number and hasNext string, and a row's check control fetches that purchase's codes into a popup
 * while tapping the row opens the award detail screen.
 */
package com.fenledex.shdb.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bigkoo.svprogresshud.SVProgressHUD;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.fenledex.shdb.R;
import com.fenledex.shdb.adapter.CommonAdapter;
import com.fenledex.shdb.adapter.ViewHolder;
import com.fenledex.shdb.base.BaseActivity;
import com.fenledex.shdb.bean.RecordPublish;
import com.fenledex.shdb.bean.RecordUnderway;
import com.fenledex.shdb.cache.CacheUtils;
import com.fenledex.shdb.global.CustomListviewInScrollView;
import com.fenledex.shdb.global.ImageLoaderOptions;
import com.fenledex.shdb.http.HttpHelper;
import com.fenledex.shdb.http.RequestListener;
import com.fenledex.shdb.pulltorefresh.library.PullToRefreshBase;
import com.fenledex.shdb.pulltorefresh.library.PullToRefreshScrollView;
import com.fenledex.shdb.ui.view.IRPopupWindow;
import com.fenledex.shdb.util.ConfigUtils;
import com.fenledex.shdb.util.CustomRefreshStyle;
import com.fenledex.shdb.util.JsonUtils;
import com.fenledex.shdb.util.UIUtils;
import com.fenledex.shdb.util.VerificationUtil;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The activity is the refresh listener and item-click listener for both tabs, so each of those
 * callbacks branches on recordStatus to decide which tab it serves.
 */
public class RecordActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener<ScrollView>, AdapterView.OnItemClickListener {

	private View back;
	private TextView title_middle;
	private CustomListviewInScrollView lv_record_publish;
	/**
	 * Shared by userBuyList and getSnatchCode, which clear and refill it before every post;
	 * onDestroy sets it to null.
	 */
	private Map<Object,Object> recordMap = new HashMap<Object, Object>();
	/** 已揭晓记录列表的适配器 */
	private CommonAdapter<RecordPublish> publishAdapter;
	/**
	 * Tab selector, also sent as "status": 2 is the underway tab (the start tab), 1 the published
	 * tab.
	 */
	private int recordStatus = 2;
	/** The tab of the reply being read: recordStatus as it was when that reply's request went out. */
	private int replyStatus;
	/**
	 * underwayList and publishList hold only the page parsed last, while the two *All lists are
	 * the ones handed to the adapters at construction and are cleared when a page 1 reply arrives.
	 */
	List<RecordUnderway> underwayList = new ArrayList<RecordUnderway>();
	List<RecordUnderway> underwayListAll = new ArrayList<RecordUnderway>();
	List<RecordPublish> publishListAll = new ArrayList<RecordPublish>();
	List<RecordPublish> publishList = new ArrayList<RecordPublish>();
	private RelativeLayout rl_gone;
	private Button id_emptybutton;
	private ImageView id_emptyimage;

	private PullToRefreshScrollView sc_record_publish;
	private PullToRefreshScrollView sc_record_underway;
	private CommonAdapter<RecordUnderway> underwayAdapter;
	private CustomListviewInScrollView lv_record_underway;
	private TextView tv_record_underway;
	private TextView tv_record_publish;
	/**
	 * Number of the next page to request for each tab. A tab tap or pull-down sets it to 1, and
	 * each successful reply for that tab raises it by one.
	 */
	private int publishPageNo = 1;
	private int underwayPageNo = 1;
	private int pageSize = 10;

	/**
	 * Raw hasNext strings from each tab's last successful reply. They are null until then, and
	 * only the exact string "true" lets a pull-up request another page.
	 */
	private String publishHashNext;
	private String underwayHashNext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// recordStatus starts at 2, so the first request fetches page 1 of the underway list.
		userBuyList(underwayPageNo);
	}
	@Override
	protected int getLayoutId() {
		return R.layout.activity_record;
	}

	@Override
	protected void initView() {
		lv_record_underway = (CustomListviewInScrollView) findViewById(R.id.lv_record_underway);
		lv_record_publish = (CustomListviewInScrollView) findViewById(R.id.lv_record_publish);

		lv_record_publish.setFooterDividersEnabled(true);
		lv_record_underway.setFooterDividersEnabled(true);

		sc_record_publish = (PullToRefreshScrollView) findViewById(R.id.sc_record_publish);
		sc_record_underway = (PullToRefreshScrollView) findViewById(R.id.sc_record_underway);
		id_emptyimage = (ImageView)findViewById(R.id.id_emptyimage);
		rl_gone = (RelativeLayout)findViewById(R.id.rl_gone);
		id_emptybutton = (Button) findViewById(R.id.id_emptybutton);

		id_emptybutton.setText("立即夺宝");
		id_emptyimage.setBackgroundResource(R.drawable.noaword);

		// Both lists share rl_gone as their empty view, so the same image and button show for
		// whichever tab has no rows.
		lv_record_publish.setEmptyView(rl_gone);
		lv_record_underway.setEmptyView(rl_gone);

		

		title_middle = (TextView)findViewById(R.id.title_middle);
		// The underway scroll view starts visible, matching the starting recordStatus of 2.
		sc_record_underway.setVisibility(View.VISIBLE);
		sc_record_publish.setVisibility(View.GONE);
		title_middle.setText("夺宝记录");
		
		back = findViewById(R.id.back);
		back.setVisibility(View.VISIBLE);

		new CustomRefreshStyle(sc_record_publish);
		CustomRefreshStyle.refreshAllScrollView();
		new CustomRefreshStyle(sc_record_underway);
		CustomRefreshStyle.refreshAllScrollView();
		tv_record_underway = (TextView) findViewById(R.id.tv_record_underway);
		tv_record_publish= (TextView) findViewById(R.id.tv_record_publish);
	}

	@Override
	protected void initData() {
		back.setOnClickListener(this);
		tv_record_underway.setOnClickListener(this);
		tv_record_publish.setOnClickListener(this);
		id_emptybutton.setOnClickListener(this);
		// recordCallBack and onItemClick call methods on these two adapters, so they must exist
		// before a reply or a row tap reaches them.
		setPublishlist();
		setUnderwaylist();
		
		sc_record_publish.setOnRefreshListener(this);
		sc_record_underway.setOnRefreshListener(this);

	}

	@Override
	protected void processClick(View v) {
		super.processClick(v);
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.tv_record_underway:
			tv_record_underway.setTextSize(15);
			tv_record_publish.setTextSize(14);

			tv_record_publish.setTextColor(getResources().getColor(R.color.text_gray3));
			tv_record_underway.setTextColor(getResources().getColor(R.color.bigred));
			tv_record_publish.setTextColor(getResources().getColor(R.color.text_gray3));
			tv_record_underway.setTextColor(getResources().getColor(R.color.bigred));
			sc_record_publish.setVisibility(View.GONE);
			sc_record_underway.setVisibility(View.VISIBLE);

			// Set before the request so that "status" and the callback both target the underway
			// list; a tap shows the tab afresh from its first page.
			recordStatus = 2;
			underwayPageNo = 1;
			userBuyList(underwayPageNo);
			underwayAdapter.notifyDataSetChanged();
			break;

		case R.id.tv_record_publish:
			tv_record_publish.setTextColor(getResources().getColor(R.color.bigred));
			tv_record_underway.setTextColor(getResources().getColor(R.color.text_gray3));
			tv_record_publish.setTextSize(15);
			tv_record_underway.setTextSize(14);
			// Set before the request for the same reason as the underway tab: "status" and the
			// captured reply tab both read it.
			recordStatus = 1;
			publishPageNo = 1;
			userBuyList(publishPageNo);
			publishAdapter.notifyDataSetChanged();
			sc_record_publish.setVisibility(View.VISIBLE);
			sc_record_underway.setVisibility(View.GONE);
			break;
		case R.id.id_emptybutton:
			MainActivity main= new MainActivity();
			main.setCallBack(new MainActivity.ICallBack() {
				
				@Override
				public void postExec() {
					MainActivity.rb_main_goods.setChecked(true);
				}
			});
			main.doSth();
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Posts one page for the tab in recordStatus. Without a valid token it only shows the login
	 * prompt and sends nothing, so neither page number moves.
	 */
	private void userBuyList(int pageNo) {
		String token = ConfigUtils.get("token");
		if (VerificationUtil.isToken(token)){

			recordMap.clear();
			recordMap.put("token", token);
			recordMap.put("pageNo", pageNo);
			recordMap.put("pageSize", pageSize);
			recordMap.put("status", recordStatus);
			recordMap.put("phoneType", CacheUtils.get("phoneType"));
			// Captured at send time because recordStatus can change before the reply arrives; the
			// wrapper copies it into replyStatus just before parsing.
			final int status = recordStatus;
			HttpHelper.postString("https://api.example/snatch/v1/user/userBuyList", recordMap, new RequestListener() {

				@Override
				public void onResponse(String response) {
					replyStatus = status;
					recordCallBack.onResponse(response);
				}

				@Override
				public void onError(Request request, Exception e) {
					recordCallBack.onError(request, e);
				}
			});

		}else{
			showCodeErr("请登录后再试");
		}
		
	}
	private RequestListener recordCallBack = new RequestListener() {

		@Override
		public void onResponse(String response) {
			// A reply to a screen already left: onDestroy has dropped its adapters.
			if (isDestroyed())
				return;
			// error_no is compared as a string, so only the exact text "0" counts as success.
			String errorno =  JsonUtils.getFieldValue(response, "error_no");
			if(errorno.equals("0"))
			{
				String data =  JsonUtils.getFieldValue(response, "data");
				String hasNext =  JsonUtils.getFieldValue(data, "hasNext");
				String result =  JsonUtils.getFieldValue(data, "result");
				// A replyStatus of 1 fills the published tab; any other value fills the underway
				// tab.
				if (replyStatus==1) {
					publishHashNext = hasNext;
					publishList = JsonUtils.parseJsonToList(result, new TypeToken<List<RecordPublish>>() {}.getType());
					// Page 1 means a fresh listing: the accumulated list is cleared and
					// reloadListView gets true, while later pages pass false. For example, a tab
					// tap sends page 1 and the reply leaves the page number at 2; a pull-up with
					// hasNext "true" then sends page 2, and its reply leaves it at 3.
					if (publishPageNo == 1) {
						publishListAll.clear();
					}
					if (publishPageNo == 1) {
						publishAdapter.reloadListView(publishList, true);
					}else {
						publishAdapter.reloadListView(publishList, false);
					}
					// Raised only on success, so after an error code the next pull-up asks for the
					// same page again.
					publishPageNo++;
				}else {
					underwayHashNext = hasNext;
					underwayList = JsonUtils.parseJsonToList(result, new TypeToken<List<RecordUnderway>>() {}.getType());
					if (underwayPageNo == 1) {
						underwayListAll.clear();
					}
					if (underwayPageNo == 1) {
						underwayAdapter.reloadListView(underwayList,true);
					}else {
						underwayAdapter.reloadListView(underwayList, false);
					}
					underwayPageNo++;
				}

			}
			else if(errorno.equals("10017")){
				VerificationUtil.isToken(RecordActivity.this);
			}
			else{
				String errorInfo =  JsonUtils.getFieldValue(response, "error_info");
				showCodeErr(errorInfo);
			}
		}

		// List requests that fail at the network level show nothing, unlike the code lookup below.
		@Override
		public void onError(Request request, Exception e) {
		}
	};
	private void setPublishlist() {

		publishAdapter = new CommonAdapter<RecordPublish>(this, publishListAll, R.layout.item_record_publish) {
			private ImageView iv_publish;
			private TextView tv_publish_number; 

			private TextView tv_publish_person_time;
			private TextView tv_publish_participation;
			private TextView tv_check_number; 
			private TextView tv_publish_name;
			private TextView tv_publish_content;
			private TextView tv_publish_time;
			private TextView tv_publish_date;
			@Override
			public void convert(ViewHolder helper, final RecordPublish publish,int position) {
				iv_publish = helper.getView(R.id.iv_publish);
				tv_publish_number = helper.getView(R.id.tv_publish_number); 
				tv_publish_content = helper.getView(R.id.tv_publish_content); 

				tv_publish_person_time = helper.getView(R.id.tv_publish_person_time);
				tv_publish_participation = helper.getView(R.id.tv_publish_participation);
				tv_check_number = helper.getView(R.id.tv_check_number); 
				tv_publish_name = helper.getView(R.id.tv_publish_name); 
				tv_publish_time= helper.getView(R.id.tv_publish_time); 
				tv_publish_date= helper.getView(R.id.tv_publish_date); 

				tv_publish_content.setText("(第"+publish.productPeriod+"期)"+publish.productName);
				tv_publish_person_time.setText("总需："+publish.productPrice+"次");
				tv_publish_participation.setText("本期参与："+publish.buyCount+"次");
				
				tv_publish_name.setText("中奖人："+publish.winUser);
				tv_publish_number.setText("幸运号码："+publish.winId);
				tv_publish_time.setText("本期参与："+publish.buyNumberCount+"次");
				tv_publish_date.setText("揭晓时间："+publish.buyTime);

				ImageLoader.getInstance().displayImage(publish.productImg, iv_publish,ImageLoaderOptions.pager_options);
				tv_check_number.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The HUD is dismissed in codeCallBack only on the branch that shows the
						// popup.
						SVProgressHUD.showWithStatus(RecordActivity.this, "加载中...");
						// The fourth argument is buyCount, which getSnatchCode keeps for the popup's
						// "本期参与N人次" label.
						getSnatchCode(publish.spellbuyProductId, publish.userId,publish.historyId,publish.buyCount); 

					}
				});
			}
		};
		lv_record_publish.setAdapter(publishAdapter);
		publishAdapter.notifyDataSetChanged();
		lv_record_publish.setOnItemClickListener(this);
	}

	protected void setUnderwaylist() {

		underwayAdapter = new CommonAdapter<RecordUnderway>(this, underwayListAll, R.layout.item_record_underway) {
			private ImageView iv_underway;
			private TextView tv_record_rc; 
			private TextView tv_record_total_number; 
			private TextView tv_record_participation_number; 
			private TextView tv_underway_zj; 
			private TextView tv_check_number; 
			private TextView tv_record_name; 

			private ProgressBar my_progress;
			@Override
			public void convert(ViewHolder helper, final RecordUnderway underway,int position) {
				iv_underway = helper.getView(R.id.iv_underway);
				tv_record_name = helper.getView(R.id.tv_record_name); 
				tv_record_total_number = helper.getView(R.id.tv_record_total_number); 

				tv_record_participation_number = helper.getView(R.id.tv_record_participation_number);
				tv_record_rc = helper.getView(R.id.tv_record_rc); 
				tv_check_number = helper.getView(R.id.tv_check_number); 
				my_progress = helper.getView(R.id.my_progress); 
				tv_underway_zj = helper.getView(R.id.tv_underway_zj); 
				tv_record_name.setText("(第"+underway.productPeriod+"期)"+underway.productName);
				tv_record_total_number.setText("总需："+underway.productPrice+"次");
				tv_record_rc.setText("本期参与："+underway.buyCount+"次");
				// Remaining is price minus the count sold so far. With a price of 100 and
				// spellbuyCount 37, the row reads 63 left and the bar stands at 37 of 100.
				tv_record_participation_number.setText("剩余："+(underway.productPrice-underway.spellbuyCount)+"次");
				my_progress.setMax(underway.productPrice);
				my_progress.setProgress(underway.spellbuyCount);
				// The pending label shows only when the sold count equals the price exactly; any
				// other count shows the add-more label.
				tv_underway_zj.setText((underway.productPrice==underway.spellbuyCount)?"待揭晓":"追加");
				ImageLoader.getInstance().displayImage(underway.productImg, iv_underway,ImageLoaderOptions.pager_options);
				tv_check_number.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The same lookup as in the published rows, but no HUD is shown first.
						getSnatchCode(underway.spellbuyProductId,underway.userId,underway.historyId,underway.buyCount);
					}
				});
			}
		};
		lv_record_underway.setAdapter(underwayAdapter);
		underwayAdapter.notifyDataSetChanged();
		lv_record_underway.setOnItemClickListener(this);
	}
	/**
	 * Holds the count from the latest getSnatchCode call. The popup label reads it when the reply
	 * arrives, so it reflects whichever call stored it last.
	 */
	int buyCount ;
	/**
	 * Sends only the token, spellbuyProductId, userId and phoneType in the shared map, and leaves
	 * the reply to codeCallBack. Without a valid token it shows the login prompt instead.
	 */
	protected void getSnatchCode(int spellbuyProductId, int userId, int historyId,int buyCount) {
		this.buyCount = buyCount;
		String token = ConfigUtils.get("token");
		if (VerificationUtil.isToken(token)) {
		recordMap.clear();
		recordMap.put("token",token);
		recordMap.put("spellbuyProductId", spellbuyProductId);
		recordMap.put("userId",userId);
		recordMap.put("phoneType", CacheUtils.get("phoneType"));
		HttpHelper.postString("https://api.example/snatch/v1/product/participatePerson", recordMap, codeCallBack);
		}else{
			showCodeErr("请登录后再试");
		}
	}
	private RequestListener codeCallBack = new  RequestListener() {
		private IRPopupWindow menuWindow;

		@Override
		public void onResponse(String response) {
			if (isDestroyed())
				return;
			String errorno = JsonUtils.getFieldValue(response, "error_no");
			if (errorno.equals("0")) {
				//夺宝码
				String result = JsonUtils.getFieldValue(response, "data");
				// data is a comma-separated list of codes, so "3,7,9" gives three entries. Java's
				// split drops trailing empty strings, so only a data string made up solely of
				// commas yields zero entries and no popup.
				String number[] = result.split(",");
				if ( number.length > 0) {
					SVProgressHUD.dismiss(RecordActivity.this);
					//实例化NumberPopupWindow
					menuWindow = new IRPopupWindow(RecordActivity.this, null,number);
					menuWindow.setNumberName("本期参与"+buyCount+"人次");
					//显示窗口
					menuWindow.showAtLocation((View) RecordActivity.this.findViewById(R.id.lv_record_publish), Gravity.CENTER, 0, 0); //设置layout在PopupWindow中显示的位置
				}
			}else {
				String errorInfo = JsonUtils.getFieldValue(response, "error_info");
				showCodeErr(errorInfo);
			}

		}

		@Override
		public void onError(Request request, Exception e) {
			if (!isDestroyed())
				showCodeErr("网络连接失败！");
		}
	};
	/**
	 * The adapters and map are nulled here; the isDestroyed checks at the top of both callbacks
	 * keep late replies from reaching them.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		publishAdapter = null;
		recordMap = null;
		underwayAdapter = null;
	}
	@Override
	public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
		if (recordStatus==1) {
			if(sc_record_publish.isFooterShown())
			{//上拉加载
				if ("true".equals(publishHashNext)) {//是否有下一页
					userBuyList(publishPageNo);
				}
			}
			else if(sc_record_publish.isHeaderShown())
			{//下拉刷新
				publishPageNo = 1;
				userBuyList(publishPageNo);
			}
			sc_record_publish.onRefreshComplete();
		}else{
			if(sc_record_underway.isFooterShown())
			{//上拉加载
				if ("true".equals(underwayHashNext)) {//是否有下一页
					userBuyList(underwayPageNo);
				}
			}
			else if(sc_record_underway.isHeaderShown())
			{//下拉刷新
				underwayPageNo = 1;
				userBuyList(underwayPageNo);
			}
			sc_record_underway.onRefreshComplete();
		}
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		int spellbuyProductId; 
		if (recordStatus==1) {
			RecordPublish publish = publishAdapter.getItem(position);
			spellbuyProductId = publish.spellbuyProductId;
		}else{
			RecordUnderway underway = underwayAdapter.getItem(position);
			spellbuyProductId = underway.spellbuyProductId;
		}
		finish();
		Intent intent = new Intent();
		intent.putExtra("spellbuyProductId", spellbuyProductId);
		UIUtils.startActivity(AwardDetailActivity.class ,intent);
	}
	
}
