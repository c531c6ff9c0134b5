/*
 * Shows a promotion centre screen: a pull-to-zoom scroll view whose header, zoom image and content
 * come from three separately inflated layouts. It fills them with user fields read from
 * ConfigUtils and with a hotline name and number fetched over HTTP. onCreate must run initView,
 * loadViewForCode and initData in that order, because each step uses views found by the one
 * before. The hotline response is split into the shared splits array, which both the text views
 * and the dial dialog read. Taps on the header, rows, button and hotline go through the single
 * onClick switch to other activities or to the phone dialer.
 */
package com.fenledex.shdb.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.fenledex.shdb.R;
import com.fenledex.shdb.cache.CacheUtils;
import com.fenledex.shdb.global.ImageLoaderOptions;
import com.fenledex.shdb.http.HttpHelper;
import com.fenledex.shdb.http.RequestListener;
import com.fenledex.shdb.interf.ZoomHeadMove;
import com.fenledex.shdb.ui.view.AroundCircleView;
import com.fenledex.shdb.ui.view.LoginExitDialog;
import com.fenledex.shdb.ui.view.PullToZoomScrollViewEx;
import com.fenledex.shdb.util.ConfigUtils;
import com.fenledex.shdb.util.JsonUtils;
import com.fenledex.shdb.util.LogUtils;
import com.fenledex.shdb.util.RankUtils;
import com.fenledex.shdb.util.UIUtils;
import com.fenledex.shdb.util.VerificationUtil;
import com.fenledex.shdb.util.ViewUtils;
import com.squareup.okhttp.Request;

import java.util.HashMap;
import java.util.Map;

/**
 * 推广中心Activity
 * 
 */
public class GeneralizeActivity extends Activity implements View.OnClickListener {
	private TextView	title_middle, tv_generalize_name, tv_generalize_rank,
			tv_commission_money, tv_generalize_code, generalize_exclusive_name,
			generalize_exclusive_phone;
	private RelativeLayout	back, rl_generalize_lm, rl_generalize_lic,
			rl_generalize_consumption, rl_generalize_datail,
			rl_generalize_sharefriend, rl_generalize_bi;
	private ImageView		mine_qrcode;
	private AroundCircleView	acv_head_generalize;
	/**
	 * Name and phone from the last successful hotline response, split on the full-width colon;
	 * stays null until then, which is what onClick checks before offering to dial.
	 */
	private String[]		splits;
	private Button			bt_generalize_withdraw_deposit;
	/**
	 * Request parameters reused for every hotline request and cleared before each fill.
	 */
	private Map<Object, Object>	map	= new HashMap<>();
	private PullToZoomScrollViewEx	scroll_view_generalize;
	/** 回调函数 **/
	private RequestListener		callBack	= new RequestListener() {

												@Override
												public void onResponse(String response) {
													// 请求专用热线数据
													LogUtils.i(response);
													// Only error_no 0 fills the hotline views; 10017
													// hands the activity to VerificationUtil.isToken,
													// and any other code leaves the views as laid out.
													String error_no = JsonUtils
															.getFieldValue(response, "error_no");
													if (error_no.equals("0")) {
														LogUtils.i(response);
														String data = JsonUtils
																.getFieldValue(response, "data");
														String hotInfo = JsonUtils
																.getFieldValue(data, "hotInfo");
														// A hotInfo of the form name：number gives splits[0]
														// as the name and splits[1] as the number; the
														// separator is the full-width colon, not the ASCII
														// one.
														splits = hotInfo.split("：");
														generalize_exclusive_name.setText(splits[0]);
														generalize_exclusive_phone.setText(splits[1]);

													} else if (error_no.equals("10017")) {
														VerificationUtil.isToken(GeneralizeActivity.this);
													}
												}

												@Override
												public void onError(Request request, Exception e) {
													// On a failed request both hotline views are hidden,
													// so the screen shows no hotline entry at all.
													generalize_exclusive_phone
															.setVisibility(View.GONE);
													generalize_exclusive_name
															.setVisibility(View.GONE);
												}
											};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_generalize);
		// initView must come first because it finds scroll_view_generalize, which loadViewForCode
		// fills; initData then writes into views that loadViewForCode looked up.
		initView();
		loadViewForCode();
		initData();
	}

	/** 初始化头布局 */
	protected void initView() {
		title_middle = (TextView) findViewById(R.id.tv_generalize);
		mine_qrcode = (ImageView) findViewById(R.id.mine_qrcode);
		title_middle.setText("");
		back = (RelativeLayout) findViewById(R.id.rl_back);
		back.setOnClickListener(this);
		// 获取屏幕的高度
		DisplayMetrics dm = new DisplayMetrics();
		// Screen height is read here only to size the zoom header; on a display 1920 pixels tall
		// the header gets 640 pixels.
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int heightPixels = dm.heightPixels;
		scroll_view_generalize = (PullToZoomScrollViewEx) findViewById(R.id.scroll_view_generalize);
		scroll_view_generalize.setHeaderViewSize(WindowManager.LayoutParams.MATCH_PARENT, heightPixels / 3);// 头部高度为屏幕高度的三分之一

		mine_qrcode.setOnClickListener(this);
	}

	/** 请求初始化数据 */
	protected void initData() {
		// 请求专用热线
		httpGetGeneralizeHot();
		// Name, type, avatar and commission figures come straight from ConfigUtils; appending the
		// empty string turns a null name into the text null instead of failing.
		tv_generalize_name.setText(ConfigUtils.get("userName") + "");
		String userType = ConfigUtils.get("userType");
		String type = RankUtils.getUserType(userType);
		String faceImg = ConfigUtils.get("faceImg");
		ImageLoader.getInstance().displayImage(faceImg, acv_head_generalize, ImageLoaderOptions.pager_options);
		tv_generalize_rank.setText("| " + type + " |");
		tv_commission_money.setText("佣金余额: " + ConfigUtils.get("commissionBalance"));
		tv_generalize_code.setText("累计佣金:" + ConfigUtils.get("commissionCount"));
		// The ring starts empty and is then driven by the zoom callback below.
		acv_head_generalize.setProgress(0);
		scroll_view_generalize.setZoomHeadMove(new ZoomHeadMove() {

			@Override
			public void getZoomHeadMove(float s) {
				// Maps the zoom value to ring progress: 1 gives 0, 1.05 gives 50 and 1.1 gives
				// 100.
				acv_head_generalize.setProgress((s-1)*1000);
			}
		});

	}

	/** 请求专用热线接口 */
	private void httpGetGeneralizeHot() {
		String token = ConfigUtils.get("token");
		// No request is sent unless VerificationUtil accepts the stored token; the hotline views
		// then keep their layout text.
		if (VerificationUtil.isToken(token)) {
			// Clearing first keeps keys from any earlier request out of this one.
			map.clear();
			map.put("token", token);
			map.put("phoneType", CacheUtils.get("phoneType"));
			HttpHelper.postString("https://api.shop.example/app_snatch/v1/user/getGeneralizeHot", map, callBack);
		}
	}

	/**以code加载布局*/
	private void loadViewForCode() {
		// 获取头布局
		View head_view = LayoutInflater.from(this).inflate(R.layout.generalize_profile_head_view, null, false);
		View zoomView = LayoutInflater.from(this).inflate(R.layout.generalize_profile_zoom_view, null, false);
		View contentView = LayoutInflater.from(this).inflate(R.layout.generalize_profile_content_view, null, false);
		// Header, zoom and content views are inflated without a parent and handed to the scroll
		// view, so later lookups for those sections must go through these inflated views, not the
		// activity.
		scroll_view_generalize.setHeaderView(head_view);
		ImageView iv_zoom = (ImageView) zoomView.findViewById(R.id.iv_zoom);
		Drawable drawable = getResources().getDrawable(R.drawable.image_mine);
		iv_zoom.setBackground(drawable);
		scroll_view_generalize.setZoomView(zoomView);
		scroll_view_generalize.setScrollContentView(contentView);
		/** findViewById */
		tv_generalize_name = (TextView) head_view.findViewById(R.id.tv_generalize_name);
		tv_generalize_rank = (TextView) head_view.findViewById(R.id.tv_generalize_rank);
		tv_commission_money = (TextView) head_view.findViewById(R.id.tv_commission_money);
		tv_generalize_code = (TextView) head_view.findViewById(R.id.tv_generalize_code);
		acv_head_generalize = (AroundCircleView) head_view.findViewById(R.id.acv_head_generalize);
		rl_generalize_lic = (RelativeLayout) contentView.findViewById(R.id.rl_generalize_lic);
		rl_generalize_lm = (RelativeLayout) contentView.findViewById(R.id.rl_generalize_lm);
		rl_generalize_consumption = (RelativeLayout) contentView.findViewById(R.id.rl_generalize_consumption);
		rl_generalize_datail = (RelativeLayout) contentView.findViewById(R.id.rl_generalize_datail);
		rl_generalize_sharefriend = (RelativeLayout) contentView.findViewById(R.id.rl_generalize_sharefriend);
		generalize_exclusive_phone = (TextView) contentView.findViewById(R.id.generalize_exclusive_phone);
		generalize_exclusive_name = (TextView) contentView.findViewById(R.id.generalize_exclusive_name);
		bt_generalize_withdraw_deposit = (Button) contentView.findViewById(R.id.bt_generalize_withdraw_deposit);
		
		// Row visibility by user type: 2 shows both the cumulative-commission and consumption
		// rows, 3 shows only consumption, and any other value, null included, hides both.
		String userType = ConfigUtils.get("userType");
		rl_generalize_lic.setVisibility("2".equals(userType)?View.VISIBLE:View.GONE);
		if("2".equals(userType)||"3".equals(userType)){
			rl_generalize_consumption.setVisibility(View.VISIBLE);
		}else{
			rl_generalize_consumption.setVisibility(View.GONE);
		}
		// This activity is the one listener for every clickable view, so a new row needs both a
		// view here and a case in onClick; the back button and QR code are registered in initView.
		ViewUtils.setOnClickListeners(this, acv_head_generalize, rl_generalize_lic, rl_generalize_lm, rl_generalize_datail,
				bt_generalize_withdraw_deposit,rl_generalize_consumption, rl_generalize_sharefriend,
				generalize_exclusive_phone);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 返回
		case R.id.rl_back:
			finish();
			break;
		case R.id.mine_qrcode: {
			// 头像推广
			UIUtils.startActivity(HeadGeneralizeActivity.class);
		}
			break;
		// 分享给朋友
		case R.id.rl_generalize_sharefriend: {
			UIUtils.startActivity(ShareFriendsActivity.class);
		}
			break;
		// 推广排行
		case R.id.rl_generalize_lm: {
			Intent intent = new Intent(this, LMActivity.class);
			startActivity(intent);
		}
			break;
		// 累计佣金
		case R.id.rl_generalize_lic: {
			Intent intent = new Intent(this, LICActivity.class);
			startActivity(intent);
		}
			break;
		// 我的消费
		case R.id.rl_generalize_consumption: {
			Intent intent = new Intent(this, ConsumptionActivity.class);
			startActivity(intent);
		}
			break;
		case R.id.rl_generalize_datail: {
			Intent intent = new Intent(this, DatailActivity.class);
			startActivity(intent);
		}
			break;
		
		case R.id.generalize_exclusive_phone: {
			// splits is null until a hotline response succeeds, so tapping the number before then
			// does nothing.
			if (splits != null) {
				LoginExitDialog dialog = new LoginExitDialog(this, "确定拨打：" + splits[1]);
				dialog.show();
				View tv_exit = dialog.findViewById(R.id.tv_exit);
				// The dial intent is tied to the dialog's tv_exit view, and the number is read
				// from splits when that view is tapped, not when the dialog opens.
				tv_exit.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// ACTION_DIAL opens the dialer with the number filled in and does not
						// place the call itself.
						Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + splits[1]));
						startActivity(intent);
					}
				});
			}
		}
			break;
		case R.id.bt_generalize_withdraw_deposit: {
			Intent intent = new Intent(GeneralizeActivity.this, BIActivity.class);
			startActivity(intent);
		}
			break;
		default:
			break;
		}

	}

}
