/*
 * Shows a ring of eight prize tiles around a centre chest and runs a lucky draw. On create it
 * reads the draw data from the Intent, posts getAwardDetail and fills the tiles with the returned
 * prize names and images. Tapping the centre opens CustomBaseDialog; on confirm with enough points
 * it posts luckDraw and starts rollRunnable on the main handler. The draw response stores
 * productName, and the roll stops when the highlighted tile's text equals it. The prize popup then
 * opens. indiaMap, currentIndex, time and count are shared state between the two requests and the
 * roll.
 */
package com.fenledex.shdb.ui.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bigkoo.svprogresshud.SVProgressHUD;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.fenledex.shdb.R;
import com.fenledex.shdb.bean.IRData;
import com.fenledex.shdb.bean.IndianaData;
import com.fenledex.shdb.cache.CacheUtils;
import com.fenledex.shdb.global.ImageLoaderOptions;
import com.fenledex.shdb.http.HttpHelper;
import com.fenledex.shdb.http.RequestListener;
import com.fenledex.shdb.util.ConfigUtils;
import com.fenledex.shdb.util.JsonUtils;
import com.fenledex.shdb.util.LogUtils;
import com.fenledex.shdb.util.VerificationUtil;
import com.squareup.okhttp.Request;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 夺宝
 */
public class IndianaPopupWindow extends Activity implements View.OnClickListener {
	private UserWinningPopupWindow menuWindow; //获奖
	private ImageView iv_title1;//中奖图片1
	private ImageView iv_title2;//中奖图片2
	private ImageView iv_title3;//中奖图片3
	private ImageView iv_title4;//中奖图片4
	private ImageView iv_title6;//中奖图片6
	private ImageView iv_title7;//中奖图片7
	private ImageView iv_title8;//中奖图片8
	private ImageView iv_title9;//中奖图片9
	private TextView tv_content1;//中奖内容1
	private TextView tv_content2;//中奖内容2
	private TextView tv_content3;//中奖内容3
	private TextView tv_content4;//中奖内容4
	private TextView tv_content6;//中奖内容6
	private TextView tv_content7;//中奖内容7
	private TextView tv_content8;//中奖内容8
	private TextView tv_content9;//中奖内容9
	private LinearLayout ll_background1;//背景1
	private LinearLayout ll_background2;//背景2
	private LinearLayout ll_background3;//背景3
	private LinearLayout ll_background4;//背景4
	private LinearLayout ll_background6;//背景6
	private LinearLayout ll_background7;//背景7
	private LinearLayout ll_background8;//背景8
	private LinearLayout ll_background9;//背景9
	private LinearLayout ll_background5;//背景5
	private CustomBaseDialog dialog;//对话框
	private IRData irData;
	private String userPoints;//用户积分
	private String thatChestExplain; //说明
	private String productImg;//获得图片
	private String productName;//获得商品名称
	/**
	 * Milliseconds the roll both sleeps and waits between steps. It starts at 40 and drops by one
	 * each step until it reaches 0, then stays at 50 for the rest of the draw.
	 */
	private int time=40;
	/**
	 * One map is reused by both requests, so each request clears it before putting its own fields.
	 */
	private Map<Object, Object> indiaMap = new HashMap<Object, Object>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);//无标题
		this.setContentView(R.layout.lm_bank_alert_dialog);
		Intent intent = getIntent();
		irData=(IRData) intent.getSerializableExtra("irData");
		userPoints = intent.getStringExtra("userPoints");
		thatChestExplain=intent.getStringExtra("thatChestExplain");
		ll_background1=(LinearLayout) findViewById(R.id.ll_background1);//背景1
		ll_background2=(LinearLayout) findViewById(R.id.ll_background2);//背景2
		ll_background3=(LinearLayout) findViewById(R.id.ll_background3);//背景3
		ll_background4=(LinearLayout) findViewById(R.id.ll_background4);//背景4
		ll_background5=(LinearLayout) findViewById(R.id.ll_background5);//背景5
		ll_background6=(LinearLayout) findViewById(R.id.ll_background6);//背景6
		ll_background7=(LinearLayout) findViewById(R.id.ll_background7);//背景7
		ll_background8=(LinearLayout) findViewById(R.id.ll_background8);//背景8
		ll_background9=(LinearLayout) findViewById(R.id.ll_background9);//背景9
		iv_title1=(ImageView) findViewById(R.id.iv_title1);//中奖图片1
		iv_title2=(ImageView) findViewById(R.id.iv_title2);//中奖图片2
		iv_title3=(ImageView) findViewById(R.id.iv_title3);//中奖图片3
		iv_title4=(ImageView) findViewById(R.id.iv_title4);//中奖图片4
		iv_title6=(ImageView) findViewById(R.id.iv_title6);//中奖图片6
		iv_title7=(ImageView) findViewById(R.id.iv_title7);//中奖图片7
		iv_title8=(ImageView) findViewById(R.id.iv_title8);//中奖图片8
		iv_title9=(ImageView) findViewById(R.id.iv_title9);//中奖图片9
		tv_content1=(TextView) findViewById(R.id.tv_content1);//中奖内容1
		tv_content2=(TextView) findViewById(R.id.tv_content2);//中奖内容2
		tv_content3=(TextView) findViewById(R.id.tv_content3);//中奖内容3
		tv_content4=(TextView) findViewById(R.id.tv_content4);//中奖内容4
		tv_content6=(TextView) findViewById(R.id.tv_content6);//中奖内容6
		tv_content7=(TextView) findViewById(R.id.tv_content7);//中奖内容7
		tv_content8=(TextView) findViewById(R.id.tv_content8);//中奖内容8
		tv_content9=(TextView) findViewById(R.id.tv_content9);//中奖内容9
		
		// The three arrays share one index order, so index i names the same tile's background,
		// text and image. Stepping the index visits tiles 1,2,3,6,9,8,7,4 and then wraps back to
		// 1.
		linearLayouts=new LinearLayout[]{ll_background1,ll_background2,ll_background3,ll_background6,ll_background9,ll_background8,ll_background7,ll_background4};
		textViews=new TextView[]{tv_content1,tv_content2,tv_content3,tv_content6,tv_content9,tv_content8,tv_content7,tv_content4};
		imageViews=new ImageView[]{iv_title1,iv_title2,iv_title3,iv_title6,iv_title9,iv_title8,iv_title7,iv_title4};
		
		ll_background5.setOnClickListener(this);
		// Must run after the arrays are built, because the response handler writes into textViews
		// and imageViews.
		httpIndia();
	}
	ImageView[] imageViews;
	TextView[] textViews;
	private void httpIndia() {
		String token = ConfigUtils.get("token");
		// A token of 20 characters or fewer is treated as not logged in, and no request is sent.
		if (token.length()>20) {
			indiaMap.clear();
			indiaMap.put("token", token);
			indiaMap.put("lotteryLevel", irData.lotteryLevel);	
			indiaMap.put("phoneType", CacheUtils.get("phoneType"));
		HttpHelper.postString("http://api.example/snatch/v1/product/getAwardDetail", indiaMap, indiaCallBack);
		}else{
			showCodeErr("请登录后再试");
		}
	}
	/**
	 * On error_no "0" the data array is parsed and shown; any other code only shows error_info and
	 * the window stays open.
	 */
	private RequestListener indiaCallBack=new RequestListener() {
		private List<IndianaData> indianaList;
		@Override
		public void onResponse(String response) {
			LogUtils.i(response);
			String error_no = JsonUtils.getFieldValue(response, "error_no");
			if ("0".equals(error_no)) {
				String data = JsonUtils.getFieldValue(response, "data");
				indianaList = (List<IndianaData>) JsonUtils.parseJsonToList(data, new TypeToken<List<IndianaData>>(){}.getType());
				setView(indianaList);
			}else {
				String error_info = JsonUtils.getFieldValue(response, "error_info");
				showCodeErr(error_info);
			}
		}

		@Override
		public void onError(Request request, Exception e) {
			showCodeErr("网络连接失败！");
			// A network failure closes the window, because the tiles would stay empty.
			finish();
		}
	};
	/**
	 * 显示奖品列表
	 * @param indianaList
	 */
	protected void setView(List<IndianaData> indianaList) {
		// List entry i fills the i-th tile in ring order. The arrays hold eight tiles, so the list
		// size decides how many are filled.
		for (int i = 0; i < indianaList.size(); i++) {
			textViews[i].setText(indianaList.get(i).productName);
			ImageLoader.getInstance().displayImage(indianaList.get(i).productImg,imageViews[i],ImageLoaderOptions.pager_options);
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_background5: //宝箱
			dialog(irData);
			break;
		}
	}
	
	/**
	 * 显示Dialog
	 */
	protected void dialog(IRData irData) {
		// The dialog gets the points and explanation read in onCreate. A new dialog is built on
		// every tap of the centre tile.
		dialog = new CustomBaseDialog(this,irData,userPoints,thatChestExplain);
		dialog.show();
		dialog.onClick(new CustomBaseDialog.OnClick() {
			@Override
			public void setOnclick(int index) {
				// Index 1 is the only action handled. Both userPoints and chestPoints must be
				// integers, or parseInt throws. The check is strict: userPoints "100" with
				// chestPoints 100 shows the save-points message.
				if (index==1) {
					if (Integer.parseInt(userPoints)>irData.chestPoints) {
						httpWinning();
						// The centre is disabled so the draw cannot start twice. The tile at
						// currentIndex is highlighted first, because each roll step clears the
						// tile it is on before lighting the next one.
						ll_background5.setEnabled(false);
						ll_background5.setBackground(getResources().getDrawable(R.drawable.ic_await_award));
						linearLayouts[currentIndex].setBackground(getResources().getDrawable(R.drawable.ic_select_lm));
						handler.postDelayed(rollRunnable,time); // 开始滚动
				        
					}else {
						showCodeErr("赶快去攒点积分吧！");
					}
				}
			}
		});
	}
	/**中奖活动*/
	private void httpWinning() {
		String token = ConfigUtils.get("token");
		if (token.length()>20) {
			indiaMap.clear();
			indiaMap.put("token", token);
			indiaMap.put("lotteryLevel", irData.lotteryLevel);	
			// A positive frequency sends type 2; zero or negative sends type 1.
			if ( irData.frequency>0) { //抽奖类型
				indiaMap.put("type", 2);
			}else {
				indiaMap.put("type", 1);
			}
			indiaMap.put("phoneType", CacheUtils.get("phoneType"));
		HttpHelper.postString("http://api.example/snatch/v1/user/luckDraw", indiaMap, winningCallBack);
		}else{
			showCodeErr("请登录后再试");
			finish(); // 随后开始的滚动在onDestroy中停止
		}
	
	}
	private RequestListener winningCallBack=new RequestListener() {
		
		@Override
		public void onResponse(String response) {
			LogUtils.i(response);
			String error_no = JsonUtils.getFieldValue(response, "error_no");
			if ("0".equals(error_no)) {
				String data = JsonUtils.getFieldValue(response, "data"); //中奖信息
				// These two values are only stored here. The running roll reads productName to
				// decide where to stop, and startAward shows both.
				productImg=JsonUtils.getFieldValue(data, "productImg");
				productName=JsonUtils.getFieldValue(data, "productName");
				
			}else if("10017".equals(error_no)){
				// Code 10017 is passed to VerificationUtil.isToken before the roll stops and the
				// window closes.
				VerificationUtil.isToken(IndianaPopupWindow.this);
				handler.removeCallbacks(rollRunnable); // 暂停滚动
				finish();
			}else {
				String error_info = JsonUtils.getFieldValue(response, "error_info");
				showCodeErr(error_info);
				handler.removeCallbacks(rollRunnable); // 暂停滚动
				finish();
			}
		}

		@Override
		public void onError(Request request, Exception e) {
			showCodeErr("网络连接失败！");
			handler.removeCallbacks(rollRunnable); // 暂停滚动
			finish();
		}
	};
	/**
	 * 开始抽奖
	 */
	Handler handler = new Handler();  
	int currentIndex = 0; 
	LinearLayout[] linearLayouts;
	/**
	 * Runs on the main-thread handler. Each step sleeps, moves the highlight one tile along the
	 * ring and re-posts itself. It then checks for the prize tile once count drops below 10.
	 */
	private Runnable rollRunnable = new Runnable() {
		private boolean wrapped;
		
		@SuppressWarnings("deprecation")
		@Override
		public void run() {
			try {
				Thread.sleep(time);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// Clears the current tile first, so only one tile is highlighted after the move.
			linearLayouts[currentIndex].setBackground(getResources().getDrawable(R.drawable.ic_default_lm));
			// Index 7 is the last tile, so the highlight wraps to index 0 instead of moving to 8.
			if (currentIndex == linearLayouts.length - 1) {
				wrapped=true;
				currentIndex=0;
				linearLayouts[currentIndex].setBackground(getResources().getDrawable(R.drawable.ic_select_lm));
		        
			} else {
				wrapped=false;
				linearLayouts[currentIndex + 1].setBackground(getResources().getDrawable(R.drawable.ic_select_lm));
				try {
					Thread.sleep(time);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			if (wrapped) {
				currentIndex=0;
			}else {
				currentIndex++; 
			}
			// Trace: time goes 40, 39, … 1, then 0, which is reset to 50. From then on each step
			// lowers count instead. From 20, count drops to 9 after eleven steps at 50 ms.
			if (time==50) {
				count--;
			}else {
				time--;
			}
			
			if (time <= 0) {
				time=50;
				handler.postDelayed(this, time);
			}else {
				handler.postDelayed(this, time);
			}
			// The next step is already posted above, so removeCallbacks is what cancels it. Until
			// productName arrives or matches a tile, the roll keeps going.
			if (count<10) { // 中奖信息来得晚时，滚到它为止
				String text = textViews[currentIndex].getText().toString();
				if (text.equals(productName)) {
					handler.removeCallbacks(rollRunnable); // 暂停滚动
					startAward();
				}
			}
		}
	};
	
	/**
	 * Steps left at the slow 50 ms pace before the roll starts checking for the prize tile.
	 */
	int count=20;
	/**
	 * 开始颁奖
	 */
	private void startAward() {
		// The popup is anchored to the centre tile at the top centre, and its buttons go to
		// itemsOnClick.
		menuWindow = new UserWinningPopupWindow(IndianaPopupWindow.this,itemsOnClick);
		menuWindow.setCurrentItem(productImg,productName);
		menuWindow.showAtLocation(ll_background5, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0,0);
	}
	/**
	 * 按钮点击事件根据id来区分
	 */
	private View.OnClickListener itemsOnClick = new View.OnClickListener() {

		public void onClick(View v) {
			switch (v.getId()) {

			// Closing the prize popup also finishes this window, which ends the draw screen.
			case R.id.btn_cancel: // 取消
				menuWindow.dismiss();
				finish();
				break;
			default:
				break;
			}
		}
	};
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes any step still posted, so the roll never touches views after the activity is
		// gone.
		handler.removeCallbacks(rollRunnable); // 暂停滚动
	}

	/**
	 * 显示错误
	 */
	protected void showCodeErr(String message) {
		SVProgressHUD.showErrorWithStatus(this, message,
				SVProgressHUD.SVProgressHUDMaskType.GradientCancel);
	}
}
