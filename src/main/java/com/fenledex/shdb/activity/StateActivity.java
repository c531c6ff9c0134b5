/*
 * Shows the delivery progress of one product from the `mySingle` extra, and lets the user confirm
 * a shipping address with a remark and then confirm receipt. `initData` starts a state fetch. Its
 * callback, `getUserCallBack`, fills the address rows and express text, then draws the five-step
 * progress through `setStatus`. The two action buttons post through `stateCallBack`, which
 * re-fetches state on success and locks the used control with `setEnable`. All three requests
 * share `stateMap`, and `isTVSend` records which button sent the latest post. `onStart` rewrites
 * the address rows from locally saved config values every time the screen starts.
 */
package com.fenledex.shdb.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bigkoo.svprogresshud.SVProgressHUD;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.fenledex.shdb.R;
import com.fenledex.shdb.base.BaseFragment;
import com.fenledex.shdb.bean.MySingle;
import com.fenledex.shdb.cache.CacheUtils;
import com.fenledex.shdb.global.CommonActivity;
import com.fenledex.shdb.global.ImageLoaderOptions;
import com.fenledex.shdb.http.HttpHelper;
import com.fenledex.shdb.http.RequestListener;
import com.fenledex.shdb.pulltorefresh.library.PullToRefreshBase;
import com.fenledex.shdb.util.ConfigUtils;
import com.fenledex.shdb.util.JsonUtils;
import com.fenledex.shdb.util.LogUtils;
import com.fenledex.shdb.util.VerificationUtil;
import com.squareup.okhttp.Request;

import java.util.HashMap;
import java.util.Map;

public class StateActivity extends BaseFragment implements PullToRefreshBase.OnRefreshListener<ScrollView>  {
	private RelativeLayout rl_state_address;
	private TextView tv_address_name;
	private TextView tv_address_phone;
	private TextView tv_address_receiving;
	private TextView tv_send_address;
	private EditText et_remark;
	private TextView tv_title;
	private TextView tv_content;
	private TextView tv_ok_goods;
	private ImageView iv_goods;
	private ImageView iv_state1;
	private TextView tv_state1;
	private ImageView iv_state2;
	private TextView tv_state2;
	private ImageView iv_state3;
	private TextView tv_state3;
	private ImageView iv_state4;
	private TextView tv_state4;
	private  ImageView iv_state5;
	private TextView tv_state5;
	
	/**
	 * Parallel arrays of the five progress steps, index 0 to 4, that `setStatus` colours by
	 * position.
	 */
	private ImageView[] imageViews;
	private TextView[] textViews;
	private String remark;
	private MySingle mySingle;
	/**
	 * A single request body reused by every post; each sender clears it first so keys from another
	 * request never ride along.
	 */
	private Map<Object, Object> stateMap = new HashMap<Object, Object>();
	/**
	 * Address id from the last state response, used as the fallback when no locally saved id
	 * exists.
	 */
	private String addressId;
	/**
	 * True when the latest `stateCallBack` request was the address confirmation, false when it was
	 * the receipt confirmation; the shared callback branches on it.
	 */
	private boolean isTVSend;
	/**
	 * Saved address id read in `onStart`; when non-empty it takes precedence over `addressId` in
	 * the confirmation request.
	 */
	private String id;
	
	@Override
	protected int getLayoutId() {
		return R.layout.activity_state;
	}

	@Override
	protected void initView() {
		// `initData` dereferences this without a check, so the host intent must carry a
		// serializable `mySingle` extra.
		mySingle = (MySingle) getActivity().getIntent().getSerializableExtra("mySingle");
		CommonActivity.TitleBar titleBar = mActivity.getTitleBar();
		titleBar.titleMiddle.setText("");
		rl_state_address = (RelativeLayout) findViewById(R.id.rl_state_address);
		tv_address_name = (TextView) findViewById(R.id.tv_address_name);
		tv_address_phone = (TextView) findViewById(R.id.tv_address_phone);
		tv_address_receiving = (TextView) findViewById(R.id.tv_address_receiving);
		tv_send_address = (TextView) findViewById(R.id.tv_send_address);
		et_remark = (EditText) findViewById(R.id.et_remark);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_content = (TextView) findViewById(R.id.tv_content);
		tv_ok_goods = (TextView) findViewById(R.id.tv_ok_goods);
		iv_goods = (ImageView) findViewById(R.id.iv_goods);
		iv_state1 = (ImageView) findViewById(R.id.iv_state1);
		tv_state1 = (TextView) findViewById(R.id.tv_state1);
		iv_state2 = (ImageView) findViewById(R.id.iv_state2);
		tv_state2 = (TextView) findViewById(R.id.tv_state2);
		iv_state3 = (ImageView) findViewById(R.id.iv_state3);
		tv_state3 = (TextView) findViewById(R.id.tv_state3);
		iv_state4 = (ImageView) findViewById(R.id.iv_state4);
		tv_state4 = (TextView) findViewById(R.id.tv_state4);
		iv_state5 = (ImageView) findViewById(R.id.iv_state5);
		tv_state5 = (TextView) findViewById(R.id.tv_state5);
		
		imageViews = new ImageView[]{iv_state1,iv_state2,iv_state3,iv_state4,iv_state5};
		textViews = new TextView[]{tv_state1,tv_state2,tv_state3,tv_state4,tv_state5};
	}

	@Override
	protected void initData() {
		super.initData();
		CommonActivity.pull_refresh_scrollview.setOnRefreshListener(this);
		getUserProductState();
		rl_state_address.setOnClickListener(this);
		tv_send_address.setOnClickListener(this);
		tv_ok_goods.setOnClickListener(this);
		
		ImageLoader.getInstance().displayImage(mySingle.productImg, iv_goods,ImageLoaderOptions.pager_options);
		tv_title.setText(mySingle.productName + "");//名称
		// Placeholder render until the response arrives: status "1" matches the first step, and
		// the empty remark leaves the input hint showing.
		setStatus("",  "",  "",  "1","");
	}
	
	private void getUserProductState() {
		String token = ConfigUtils.get("token");
		// Without a valid token nothing is posted and only an error message is shown.
		if (VerificationUtil.isToken(token)) {
			stateMap.clear();
			stateMap.put("token", token);
			stateMap.put("spellbuyProductId", mySingle.spellbuyProductId);
			stateMap.put("phoneType", CacheUtils.get("phoneType"));
			HttpHelper.postString("http://api.example/snatch/v1/user/getUserProductState", stateMap, getUserCallBack);
		}else {
			showCodeErr("请登录后再试");
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		String address = ConfigUtils.get("address");
		String province = ConfigUtils.get("province");
		String city = ConfigUtils.get("city");
		String district = ConfigUtils.get("district");
		String address_phone = ConfigUtils.get("address_phone");
		String consignee = ConfigUtils.get("consignee");
		// Re-read on every start, so a value stored while another screen was open is used by the
		// next address confirmation.
		id = ConfigUtils.get("id");
		//显示本地保存的收货地址
		tv_address_name.setText("收货人："+consignee);
		tv_address_phone.setText("手机号："+address_phone);
		tv_address_receiving.setText("收货地址："+province+city+district+address);
	}
	
	@Override
	protected void processClick(View v) {
		super.processClick(v);
		String token = ConfigUtils.get("token");
		switch (v.getId()) {
		case R.id.rl_state_address:
			// The "state" extra tells the address screen it was opened from here.
			Intent intent = new Intent(mActivity, MyAddressActivity.class);
			intent.putExtra("state", "state");
			startActivity(intent);
			break;
		case R.id.tv_send_address:
			remark = et_remark.getText().toString();
			if (VerificationUtil.isToken(token)) {
				isTVSend = true;
				stateMap.clear();
				stateMap.put("token", token);
				stateMap.put("spellbuyProductId", mySingle.spellbuyProductId);
				// An empty remark is replaced by a fixed placeholder word so the field is never
				// sent blank.
				stateMap.put("orderRemarks", remark.length() < 1 ? "无" : remark);//虚拟物品备注
				stateMap.put("postDate", "立即发货");
				//addressId为我的收货地址带过来的
				if (id.length()>0) {
					stateMap.put("addressId", Integer.parseInt(id));
				}else {
					stateMap.put("addressId", TextUtils.isEmpty(addressId) ? 0 : Integer.parseInt(addressId));
				}
				stateMap.put("phoneType", CacheUtils.get("phoneType"));
				HttpHelper.postString("http://api.example/snatch/v1/user/affirmAddress", stateMap, stateCallBack);
			}else {
				showCodeErr("请登录后再试");
			}
			break;
		case R.id.tv_ok_goods:
			if (VerificationUtil.isToken(token)) {
				isTVSend = false;
				stateMap.clear();
				stateMap.put("token", token);
				stateMap.put("spellbuyProductId", mySingle.spellbuyProductId);
				stateMap.put("phoneType", CacheUtils.get("phoneType"));
				HttpHelper.postString("http://api.example/snatch/v1/user/confirmOrderDetail", stateMap, stateCallBack);
			}else {
				showCodeErr("请登录后再试");
			}
			break;
		}
	}
	
	/**
	 * Handles both button posts. On error_no "0" it re-fetches state and shows a success message
	 * chosen by `isTVSend`. Other codes are shown as the server's `error_info`.
	 */
	private RequestListener stateCallBack = new RequestListener() {

		@Override
		public void onError(Request request, Exception e) {}

		@Override
		public void onResponse(String result) {
			LogUtils.i(result);
			String error_no = JsonUtils.getFieldValue(result, "error_no");
			if (error_no.equals("0")) {
				getUserProductState();
				String message = "已确认收货！";
				if (isTVSend) {
					// The saved id is dropped after a successful address confirmation, so later
					// sends fall back to the server's `addressId`.
					ConfigUtils.remove("id");
					message = "确认收货地址成功！";
					et_remark.setText(remark==null ? "" : remark);
					setEnable(et_remark, tv_send_address, "已确认收货地址");
				}else {
					setEnable(null, tv_ok_goods, "已确认收货");
				}
				SVProgressHUD.showSuccessWithStatus(mActivity, message);
			}else if (error_no.equals("10017")) {
			    	VerificationUtil.isToken(mActivity);
			}else {
				String error_info = JsonUtils.getFieldValue(result, "error_info");
				showCodeErr(error_info);
			}
		}
	};
	
	/**
	 * Parses the product state response. It saves `addressId` for later confirmations, then
	 * renders everything through `setStatus`.
	 */
	private RequestListener getUserCallBack = new RequestListener() {
		
		@Override
		public void onResponse(String result) {
			LogUtils.i(result);
			String error_no = JsonUtils.getFieldValue(result, "error_no");
			if (error_no.equals("0")) {
				String data = JsonUtils.getFieldValue(result, "data");
				String address = JsonUtils.getFieldValue(data, "address");
				addressId = JsonUtils.getFieldValue(data, "addressId");
				String consignee = JsonUtils.getFieldValue(data, "consignee");
				String phone = JsonUtils.getFieldValue(data, "phone");
				String status = JsonUtils.getFieldValue(data, "status");
				String expressNo = JsonUtils.getFieldValue(data, "expressNo");//物流单号
				String expressCompany = JsonUtils.getFieldValue(data, "expressCompany");//物流公司
				String deliverRemarks = JsonUtils.getFieldValue(data, "deliverRemarks");//虚拟物品备注
				
				// Status "4" locks the receipt button at once. `setStatus` below sets its colour
				// and text again from the same status.
				if ("4".equals(status)) {
					setEnable(null, tv_ok_goods, "已确认收货");
				}
				// Express text appears only when the company or the number is non-empty. Otherwise
				// a single space keeps the row from collapsing.
				if (expressCompany.length() < 1&&expressNo.length() < 1) {
					tv_content.setText(" ");
				}else {
					tv_content.setText(expressCompany+":"+expressNo);
				}
				setStatus(address, consignee, phone, status,deliverRemarks);
			}
			else if (error_no.equals("10017")) {
		    	VerificationUtil.isToken(mActivity);
		    }else {
				String error_info = JsonUtils.getFieldValue(result, "error_info");
				showCodeErr(error_info);
			}
		}
		
		@Override
		public void onError(Request request, Exception e) {}
	};
	
	/**
	 * The whole render sits in a try block. A null remark or a non-numeric status (which makes
	 * `parseInt` throw) silently stops the method partway, keeping whatever was already applied.
	 */
	protected void setStatus(String address, String consignee, String phone,String  status,String deliverRemarks) {
		try {
			tv_address_name.setText("收货人："+consignee);
			tv_address_phone.setText("手机号："+phone);
			tv_address_receiving.setText("收货地址："+address);
			// A non-empty delivery remark means the address was already confirmed, so the remark
			// field and address row are locked.
			if (deliverRemarks.length()>0) {
				et_remark.setText(deliverRemarks);
				setEnable(et_remark, tv_send_address, "已确认收货地址");
			}else {
				et_remark.setHint("虚拟物品请输入虚拟充值号码");
			}
			int statusInt = Integer.parseInt(status);
			LogUtils.i(status);
			// Only status 3 makes the receipt button clickable; every other status greys it out.
			if (statusInt == 3) {
				tv_ok_goods.setEnabled(true);
				tv_ok_goods.setBackground(getResources().getDrawable(R.drawable.box_red_shape));
				tv_ok_goods.setTextColor(getResources().getColor(R.color.red));
			}else {
				tv_ok_goods.setEnabled(false);
				tv_ok_goods.setBackground(getResources().getDrawable(R.drawable.box_gray_shape));
				tv_ok_goods.setTextColor(getResources().getColor(R.color.text_gray6));
			}
			tv_ok_goods.setText(statusInt >= 4 ? "已确认收货" : "确认收货");
			//设置状态文字及图片
			int[] statusSteps = {1,2,3,4,10};
			int index = 0;
			for (int i = 0; i < statusSteps.length; i++) {
				if (statusSteps[i]==statusInt) {
					index = ++i;
					if (index<=4) {
						textViews[index].setTextColor(getResources().getColor(R.color.red));
						imageViews[index].setBackground(getResources().getDrawable(R.drawable.iv_state_shape1));
					}
					break;
				}
			}
			for (int j = 0; j < index; j++) {
				textViews[j].setTextColor(getResources().getColor(R.color.state_stroke));
				imageViews[j].setBackground(getResources().getDrawable(R.drawable.iv_state_shape));
			}
			for (int j = index+1; j < statusSteps.length; j++) {
				textViews[j].setTextColor(getResources().getColor(R.color.text_gray6));
				imageViews[j].setBackground(getResources().getDrawable(R.drawable.iv_state_shape2));
			}
		} catch (Exception e) {
			
		}
	}
	
	/**
	 * When an `EditText` is passed, it becomes read-only and the address row stops responding. The
	 * `TextView` is always greyed, disabled and relabelled, and any exception there is swallowed.
	 */
	protected void setEnable(EditText et, TextView tv, String string) {
		if (et != null) {
			et.setKeyListener(null);
			rl_state_address.setEnabled(false);
		}
		try {
			tv.setBackground(getResources().getDrawable(R.drawable.box_gray_shape));
			tv.setEnabled(false);
			tv.setTextColor(getResources().getColor(R.color.text_gray6));
			tv.setText(string);
		} catch (Exception e1) {}
	}
	
	@Override
	//这个方法实现onRefresh方法，就是刷新了事件
	public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
		// 判断是否滑到底部
		if (CommonActivity.pull_refresh_scrollview.isFooterShown()) {
			// Pulling from either end re-fetches the same state; nothing is paged here.
			getUserProductState();
		}else if (CommonActivity.pull_refresh_scrollview.isHeaderShown()) {
			// 下拉刷新执行的操作
			getUserProductState();
		}
		// Completion is signalled right after the request is sent, not when its response arrives.
		CommonActivity.pull_refresh_scrollview.onRefreshComplete();
	}
}
