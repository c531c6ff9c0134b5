/*
 * Shows the user's points page: a zooming header image above a content view that holds the points
 * total, a sign-in strip drawn by DrawView, and a fixed three-row list of ways to earn points.
 * onCreate builds the views and then asks the server for sign-in status. That reply sets the
 * header image, day count, points total and the DrawView data, and rewrites two list texts with
 * server values. The sign-in button posts a sign-in request whose reply refreshes the same views,
 * and the explanation row opens a popup and requests its text. All three requests share
 * integralMap, so a key put by one call stays in the later ones.
 */
package com.fenledex.shdb.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bigkoo.svprogresshud.SVProgressHUD;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.fenledex.shdb.R;
import com.fenledex.shdb.bean.IntegralData;
import com.fenledex.shdb.cache.CacheUtils;
import com.fenledex.shdb.global.CustomListviewInScrollView;
import com.fenledex.shdb.global.ImageLoaderOptions;
import com.fenledex.shdb.http.HttpHelper;
import com.fenledex.shdb.http.RequestListener;
import com.fenledex.shdb.ui.view.DrawView;
import com.fenledex.shdb.ui.view.IintegralPopupWindow;
import com.fenledex.shdb.ui.view.PullToZoomScrollViewEx;
import com.fenledex.shdb.util.ConfigUtils;
import com.fenledex.shdb.util.JsonUtils;
import com.fenledex.shdb.util.LogUtils;
import com.fenledex.shdb.util.UIUtils;
import com.fenledex.shdb.util.VerificationUtil;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IntegralActivity extends Activity implements OnClickListener {
	 private  ImageView iv_zoom,integral_back;
	 private Button bt_intergral_send;
	PullToZoomScrollViewEx scroll_view_integral;
	private View zoomView,contentView;
	private IintegralPopupWindow menuWindow;
	private TextView et_ir_number,tv_intergral_number,tv_intergral_day;
	/**
	 * Shared request parameters, reused by every request rather than rebuilt, so the token put by
	 * getSignIn is still sent with the explanation request.
	 */
	Map<Object, Object> integralMap = new HashMap<Object, Object>();
	/**
	 * titleStr, contentStr and btnStr are parallel arrays indexed by list position; entries 0 and
	 * 1 of contentStr are overwritten by the sign-in status reply.
	 */
	private String[] titleStr=new String[]{"参与夺宝","完善资料","立即晒单"};
	private String[] contentStr=new String[]{"每成功夺宝1人次可获得1积分","成功填写用户名可获得40积分","每成功晒单一次可获得10-100积分"};
	private String[] btnStr=new String[]{"立即夺宝","立即完善","立即晒单"};
	/**
	 * dataList and dataKey are parallel lists holding the values and integer keys of signInfo at
	 * the same index; both reply handlers clear, refill and hand them to DrawView again.
	 */
	List<Integer> dataList=new ArrayList<Integer>();
	List<Integer> dataKey=new ArrayList<Integer>();
	private LinearLayout ll;
	private IntegralAdapter integralAdapter;
	private DrawView view;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initView must run first because initData looks up views inside contentView, and
		// getSignIn comes last because its reply writes into views that both set up.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_integral);
		initView();
		initData();
		getSignIn();
	}

	protected void initView() {
		scroll_view_integral = (PullToZoomScrollViewEx) findViewById(R.id.scroll_view_integral);
		zoomView = LayoutInflater.from(this).inflate(R.layout.generalize_profile_zoom_view, null, false);
		 contentView = LayoutInflater.from(this).inflate(R.layout.item_integral_list, null, false);
		 DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			// Header height is a third of the screen height, e.g. 1920 px gives a 640 px header.
			int mScreenHeight = dm.heightPixels;
         //伸缩View的高度为屏幕高度的1/3
		 scroll_view_integral.setHeaderViewSize(ViewGroup.LayoutParams.MATCH_PARENT, mScreenHeight/3);
         //添加伸缩View  和 内容View
		 scroll_view_integral.setZoomView(zoomView);
		 scroll_view_integral.setScrollContentView(contentView);
		 // The header image view comes from zoomView, not the activity layout; it is the target of
		 // the image downloaded in the sign-in status reply.
		 iv_zoom = (ImageView) zoomView.findViewById(R.id.iv_zoom);
		 integral_back= (ImageView) findViewById(R.id.integral_back);
		 tv_intergral_day=(TextView) findViewById(R.id.tv_intergral_day);
		 integral_back.setOnClickListener(this);
	}
	protected void initData() {
		// These controls live in contentView, which is attached through the scroll view, so they
		// are looked up there.
		CustomListviewInScrollView listView=(CustomListviewInScrollView) contentView.findViewById(R.id.inegral_snatch);
		LinearLayout integral_rc=(LinearLayout) contentView.findViewById(R.id.integral_rc);
		LinearLayout integral_ir=(LinearLayout) contentView.findViewById(R.id.integral_ir);
		tv_intergral_number=(TextView) contentView.findViewById(R.id.tv_intergral_number);
		Object integral= ConfigUtils.get("commissionPoints");
		// Shows the cached commissionPoints value until a server reply sets the real total.
		tv_intergral_number.setText((integral==""?0:integral)+"积分");
		integral_rc.setOnClickListener(this);
		integral_ir.setOnClickListener(this);
		bt_intergral_send=(Button) contentView.findViewById(R.id.bt_intergral_send);
		bt_intergral_send.setOnClickListener(this);
		 // The strip is created in code and added to ll; its lists are still empty here, so it has
		 // no entries to draw until a reply fills them.
		 view =new DrawView(this);
		 ll=(LinearLayout) contentView.findViewById(R.id.ll);
		 view.setMinimumWidth(-1);   
		 view.setMinimumHeight(70);
		 view.setTextSize(20);
		 view.setTextList(dataList,dataKey);
		 view.invalidate();
	     ll.addView(view);
	     integralAdapter = new IntegralAdapter();
		listView.setAdapter(integralAdapter);
	}
	/**
	 * Always three rows, one per titleStr entry; getItem and getItemId carry no data.
	 */
	class IntegralAdapter  extends BaseAdapter{
		View view1=null;
		@Override
		public int getCount() {
			return titleStr.length;
		}
		@Override
		public Object getItem(int position) {
			return null;
		}
		@Override
		public long getItemId(int position) {
			return 0;
		}
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A new row creates a ViewHolder that stores itself as the view's tag, so getTag below
			// finds a holder for both new and recycled rows.
			if(null==convertView){
				convertView=View.inflate(IntegralActivity.this, R.layout.item_mine_integral_list, null);
				new ViewHolder(convertView);
				view1=convertView;
			}
			ViewHolder vh=(ViewHolder) convertView.getTag();
			vh.tv_intergral_title.setText(""+titleStr[position]);
			vh.tv_intergral_content.setText(""+contentStr[position]);
			vh.btn_intergral.setText(""+btnStr[position]);
			// The "立即完善" row is disabled once the stored userName is longer than one character;
			// the else branch restores the enabled style because a recycled row could otherwise
			// keep the disabled look.
			if((ConfigUtils.get("userName")).length()>1&&vh.btn_intergral.getText().equals(btnStr[1])){
				vh.btn_intergral.setBackground(getResources().getDrawable(R.drawable.intergral_btn_no_shape));
				vh.btn_intergral.setTextColor(getResources().getColor(R.color.white));
				vh.btn_intergral.setEnabled(false);
			}else{
				vh.btn_intergral.setBackground(getResources().getDrawable(R.drawable.intergral_btn_shape));
				vh.btn_intergral.setTextColor(getResources().getColor(R.color.white));
				vh.btn_intergral.setEnabled(true);
			}
			// The listener is replaced on every bind and captures this row's position: 0 switches
			// the main screen to the goods tab through a callback and closes this page, 1 opens
			// PerfectActivity, 2 opens MySunFormActivity.
			vh.btn_intergral.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					switch (position) {
					case 0:
						MainActivity ma=new MainActivity();
						ma.setCallBack(new MainActivity.ICallBack() {
							@Override
							public void postExec() {
								MainActivity.rb_main_goods.setChecked(true);
							}
						});
						ma.doSth();
					    finish();
						break;
					case 1:
						startActivity(new Intent(IntegralActivity.this,PerfectActivity.class));
						break;
					case 2:
						
						UIUtils.startActivity(MySunFormActivity.class);
						break;
					}
				}
			});
			return convertView;
		}
	}
	/**
	 * Static holder that caches a row's three child views.
	 */
	static class ViewHolder{
		private TextView tv_intergral_title,tv_intergral_content;
		private Button btn_intergral;
		public ViewHolder(View convertView){
			tv_intergral_title=(TextView) convertView.findViewById(R.id.tv_intergral_title);
			tv_intergral_content=(TextView) convertView.findViewById(R.id.tv_intergral_content);
			btn_intergral=(Button) convertView.findViewById(R.id.btn_intergral);
			convertView.setTag(this);
		}
	}
	/**
	 * 获取签到信息
	 */
	private void getSignIn() {
		// The token is sent without a local check; an expired login comes back as error 10017 and
		// is handled in the reply.
		String token = ConfigUtils.get("token");
		integralMap.put("token", token);
		integralMap.put("phoneType", CacheUtils.get("phoneType"));
		HttpHelper.postString("http://api.snatch.example/snatch_api/v1/user/getSignIn", integralMap, getSigninCallBack);
	}
	 /**
	  * 查询签到状态
	  */
	private RequestListener getSigninCallBack=new RequestListener() {
		@SuppressLint("ResourceAsColor")
		@Override
		public void onResponse(String response) {
			// error_no "0" means success, "10017" means the login timed out, and any other value
			// shows error_info.
			String error_no = JsonUtils.getFieldValue(response, "error_no");
			if (error_no.equals("0")) {
				String data = JsonUtils.getFieldValue(response, "data");
			    String contentInfo = JsonUtils.getFieldValue(data, "contentInfo");
			    String integralIamgeUr = JsonUtils.getFieldValue(contentInfo, "integralIamgeUrl");
			    String buyProduct = JsonUtils.getFieldValue(contentInfo, "buyProduct");
			    String userData = JsonUtils.getFieldValue(contentInfo, "userData");
			    String signTimes = JsonUtils.getFieldValue(data, "signTimes");
			    tv_intergral_day.setText("累积签到"+signTimes+"天");
		        // Only the first two descriptions take point values from the server; the third
		        // keeps its default text, and notifyDataSetChanged rebinds the rows.
		        contentStr[0]="每成功夺宝1人次可获得"+buyProduct+"积分";
			    contentStr[1]="成功填写用户名可获得"+userData+"积分";
			    integralAdapter.notifyDataSetChanged();
			    Gson gson=new Gson();
			    // The same data string is also parsed into IntegralData; signStatus 1 means
			    // today's sign-in is done, so the button is disabled.
			    IntegralData integralData = gson.fromJson(data, IntegralData.class);
			   if(integralData.signStatus==1){
				   bt_intergral_send.setText("已签到");
				   bt_intergral_send.setEnabled(false);
			   }
			    // Stores the header image URL under "integraliamgeurl" before loading it into the
			    // zoom view.
			    ConfigUtils.put("integraliamgeurl", integralIamgeUr);
			    ImageLoader.getInstance().displayImage(integralIamgeUr, iv_zoom, ImageLoaderOptions.pager_options);
			    dataList.clear();
			    dataKey.clear();
			    // Each signInfo key is parsed as an int, so a non-numeric key throws; e.g.
			    // {"1":5,"2":10} gives dataKey [1,2] and dataList [5,10] in the map's iteration
			    // order.
			    for (String key:integralData.signInfo.keySet()) {
                	dataList.add(integralData.signInfo.get(key));
                	dataKey.add(Integer.parseInt(key));
				}
			    if(dataList!=null){
					 view.setSignTimes(integralData.signTimes);
					 view.setTextSize(20);
					 view.setTextList(dataList,dataKey);
					 view.invalidate();
					// Shows the server total, e.g. 120 becomes "120积分".
					tv_intergral_number.setText((integralData.commissionPoints ==0 ?0: integralData.commissionPoints)+"积分");
				
			   }
            }else if (error_no.equals("10017")) {
				// 登录超时
            	VerificationUtil.isToken(IntegralActivity.this);
			}else{
				String error_info = JsonUtils.getFieldValue(response, "error_info");
				showCodeErr(error_info);
			}
		}
		@Override
		public void onError(Request request, Exception e) {
			
		}
	};
	/**
	 * 立即签到
	 */
	private void sendIntrgral() {
		String token = ConfigUtils.get("token");
		// Without a valid token no request is sent and a "log in first" error is shown.
		if(VerificationUtil.isToken(token)){
			integralMap.put("token", token);
			integralMap.put("phoneType", CacheUtils.get("phoneType"));
			HttpHelper.postString("http://api.snatch.example/snatch_api/v1/user/signIn", integralMap, integralCallBack);
		}else{
			showCodeErr("登录后再试");
		}
	}
	private RequestListener integralCallBack=new RequestListener() {
		@Override
		public void onResponse(String response) {
			String error_no = JsonUtils.getFieldValue(response, "error_no");
			LogUtils.i(response);
			if (error_no.equals("0")) {
				String data = JsonUtils.getFieldValue(response, "data");
				Gson gson=new Gson();
			    IntegralData integralData = gson.fromJson(data, IntegralData.class);
			    // If the reply reports signStatus 1 the button is disabled; otherwise a success
			    // message shows the streak, e.g. signTimes 3 gives "连续签到第3天".
			    if(integralData.signStatus==1){
			    	bt_intergral_send.setText("已签到");
			    	bt_intergral_send.setEnabled(false);
			    }else{
			    	SVProgressHUD.showSuccessWithStatus(IntegralActivity.this, "连续签到第"+integralData.signTimes+"天");
			    }
			    tv_intergral_day.setText("累积签到"+integralData.signTimes+"天");
			    dataList.clear();
			    dataKey.clear();
			    // Same strip and total refresh as the status reply, but the header image and list
			    // texts are left unchanged.
			    for (String key:integralData.signInfo.keySet()) {
			    	LogUtils.i(key+"");
			    	dataKey.add(Integer.parseInt(key));
                	dataList.add(integralData.signInfo.get(key));
				}
			    if(dataList!=null){
					 view.setSignTimes(integralData.signTimes);
					 view.setTextSize(20);
					 view.setTextList(dataList,dataKey);
					 view.invalidate();
					tv_intergral_number.setText((integralData.commissionPoints ==0 ?0: integralData.commissionPoints)+"积分");
			    }
            }else if (error_no.equals("10017")) {
				// 登录超时
            	VerificationUtil.isToken(IntegralActivity.this);
			}else{
				String error_info = JsonUtils.getFieldValue(response, "error_info");
				showCodeErr(error_info);
			}
		}
		@Override
		public void onError(Request request, Exception e) {
			
		}
	};
	/**
	 * 弹出窗口的点击监听
	 */

	OnClickListener itemsOnClick = null;
	@Override
	public void onClick(View v) {
		// Dispatches by view id among the back icon, the two content rows and the sign-in button.
		switch (v.getId()) {
		case R.id.integral_back:
			finish();
			break;
		case R.id.integral_rc:
			UIUtils.startActivity(ROCActivity.class);
			break;
		case R.id.integral_ir:
			// The explanation request starts before the popup exists; et_ir_number is assigned
			// below, and the reply writes the explanation text into it.
			integralPopupWindowHttp();
			menuWindow = new IintegralPopupWindow(this, itemsOnClick);
			menuWindow.showAtLocation((View) findViewById(R.id.integral_ir),Gravity.CENTER, 0, 0);
			et_ir_number=(TextView) menuWindow.getContentView().findViewById(R.id.et_ir_number);
			break;
		case R.id.bt_intergral_send:
			sendIntrgral();
			break;
		}
	}
	protected void showCodeErr(String str) {
		// Shows the message in an error HUD with a gradient mask.
		SVProgressHUD.showErrorWithStatus(this, str,SVProgressHUD.SVProgressHUDMaskType.GradientCancel);
	}
	/**
	 * 积分说明
	 */
	protected void integralPopupWindowHttp() {
		// Adds only phoneType; any token already in integralMap from earlier calls is sent as
		// well.
		integralMap.put("phoneType", CacheUtils.get("phoneType"));
		HttpHelper.postString("http://api.snatch.example/snatch_api/v1/help/getSystemConstant", integralMap, callBack);
	}
	private RequestListener callBack=new RequestListener() {
		@SuppressLint("ResourceAsColor")
		@Override
		public void onResponse(String response) {
			String error_no = JsonUtils.getFieldValue(response, "error_no");
			LogUtils.i(response);
			if (error_no.equals("0")) {
				// integralExplain is read from the data object and placed in the popup's text
				// view.
				String data = JsonUtils.getFieldValue(response, "data");
			    String integralExplain = JsonUtils.getFieldValue(data, "integralExplain");
			    et_ir_number.setText(integralExplain);
            }else{
				String error_info = JsonUtils.getFieldValue(response, "error_info");
				showCodeErr(error_info);
			}
		}
		@Override
		public void onError(Request request, Exception e) {
			
		}
	};
}
