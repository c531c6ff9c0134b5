/*
 * Shows a checkout screen for the cart total passed in the intent extras "money" and "totalCount",
 * and pays it either from the account balance or through one of the external payment methods the
 * server lists. On start it loads the method list, the user's balance and the cart goods. The
 * balance checkbox and a tap on a method row exclude each other, and both set payPositon, which
 * the method adapter uses to draw the selection mark. Balance payment posts a signed,
 * Base64-encoded JSON order and opens PayResultActivity on success. External payment posts a
 * signed order to the method's own URL, hands the reply to WeChat, Heepay, a WebView or Alipay,
 * and then asks the method's returnUrl for the outcome.
 */
package com.fenledex.shdb.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.bigkoo.svprogresshud.SVProgressHUD;
import com.google.gson.reflect.TypeToken;
import com.heepay.plugin.api.HeepayPlugin;
import com.junnet.heepaydemo.domain.PaymentInfo;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.fenledex.shdb.R;
import com.fenledex.shdb.adapter.CommonAdapter;
import com.fenledex.shdb.adapter.ViewHolder;
import com.fenledex.shdb.base.BaseActivity;
import com.fenledex.shdb.bean.ListFragmentGoods;
import com.fenledex.shdb.bean.PayRebackData;
import com.fenledex.shdb.bean.PayViewList;
import com.fenledex.shdb.bean.WXPayData;
import com.fenledex.shdb.bean.ZFBPayReback;
import com.fenledex.shdb.cache.CacheUtils;
import com.fenledex.shdb.global.CustomListviewInScrollView;
import com.fenledex.shdb.global.ImageLoaderOptions;
import com.fenledex.shdb.http.HttpHelper;
import com.fenledex.shdb.http.RequestListener;
import com.fenledex.shdb.util.Base64Utils;
import com.fenledex.shdb.util.ConfigUtils;
import com.fenledex.shdb.util.JsonUtils;
import com.fenledex.shdb.util.LogUtils;
import com.fenledex.shdb.util.MD5Utils;
import com.fenledex.shdb.util.TimeUtil;
import com.fenledex.shdb.util.UIUtils;
import com.squareup.okhttp.Request;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrderDetailsActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener, RequestListener {
	/**
	 * balance comes from the getUser response and is compared with the total via Integer.parseInt
	 * in processClick, so it stays null until that request succeeds.
	 */
	private String balance, result;
	private TextView title_middle, tv_sum, tv_all, tv_amount, tv_havemoney;
	private RelativeLayout back;
	private int im;
	private Map<Object, Object> loginMap2 = new HashMap<Object, Object>();
	private CheckBox cb_pay;
	private Button bt_pay, bt_settle;
	private LinearLayout lt_summoney, lt_otherpay;
	private View id_include;
	private CustomListviewInScrollView customlistview;
	private String all, result1;
	private Intent intent;
	private CommonAdapter<ListFragmentGoods> adapter;
	private List<ListFragmentGoods> goodsList = new ArrayList<ListFragmentGoods>();
	private String totalCount, totalCount2;
	private String hasNext;
	private static final int INIT_RESULT = 1001;
	private static final int QUERY_RESULT = 1002;
	/**
	 * Toggles between 0 and 1 on each bt_settle tap to show or hide the included goods list.
	 */
	private int i = 0;
	/**
	 * Index into payViewList of the chosen external method; -1 means balance payment is chosen and
	 * no row shows the selected mark.
	 */
	private int payPositon = -1;
	private List<PayViewList> payViewList = new ArrayList<PayViewList>();
	private CommonAdapter<PayViewList> payadapter;
	private ListView paylistview;
	/**
	 * Numeric payType of the chosen method, parsed in payNow and used by makePayMethod to pick the
	 * payment SDK; it keeps its earlier value if the method's payType is empty.
	 */
	private int ptype;
	private String payExplain, payView;
	private IWXAPI api;// 微信api
	private WXPayData wxpData;
	private ZFBPayReback zfbPayReback;
	private String wxdata;
	private boolean mFalg = false;
	private Map<Object, Object> mapreturn = new HashMap<Object, Object>();
	private Map<Object, Object> paymap = new HashMap<Object, Object>();
	private Map<Object, Object> map = new HashMap<Object, Object>();
	private String timedetails, token;
	private int money;
	/**
	 * Counts re-queries of the payment result after an error_no of "2", capping them at two per
	 * screen instance because it is never reset.
	 */
	private int zf = 0;
	private int type = 2;
	private String returnUrl;
	private String tokenId, agentId, agentBillId, _payType, outTradeNo;
	private PaymentInfo _paymentInfo;
	/**
	 * Set to 1 once the WebView payment has been opened, after which every onStart asks the server
	 * for the payment result.
	 */
	private int pp = 0;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_orderdetails;
	}

	@Override
	protected void initView() {
		// Clears the "WX" cache entry that onResume checks for "ok", so a value left from before
		// this screen cannot start a result query.
		CacheUtils.remove("WX");
		title_middle = (TextView) findViewById(R.id.title_middle);
		back = (RelativeLayout) findViewById(R.id.back);
		back.setVisibility(View.VISIBLE);
		title_middle.setText("支付订单");
		lt_summoney = (LinearLayout) findViewById(R.id.lt_summoney);
		lt_otherpay = (LinearLayout) findViewById(R.id.lt_otherpay);
		cb_pay = (CheckBox) findViewById(R.id.cb_pay);
		intent = getIntent();

		tv_sum = (TextView) findViewById(R.id.tv_sum);
		tv_all = (TextView) findViewById(R.id.tv_all);
		tv_amount = (TextView) findViewById(R.id.tv_amount);
		id_include = findViewById(R.id.id_include);
		bt_settle = (Button) findViewById(R.id.bt_settle);
		bt_pay = (Button) findViewById(R.id.bt_pay);
		customlistview = (CustomListviewInScrollView) id_include.findViewById(R.id.customlistview);
		tv_havemoney = (TextView) findViewById(R.id.tv_havemoney);
		paylistview = (ListView) findViewById(R.id.paylistview);
		// payUseWXAPI calls registerApp with the server-supplied appId on this handle before each
		// sendReq.
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
		// all is the total used for display, for the balance check and as the payment amount;
		// every use parses it with Integer.parseInt, so it must be a whole number.
		all = getIntent().getStringExtra("money");
		totalCount2 = getIntent().getStringExtra("totalCount");
		tv_sum.setText(totalCount2);
		tv_all.setText(all);
	}

	@Override
	protected void initData() {
		// Checked before the listener is attached, so this initial state does not run
		// onCheckedChanged and tv_amount keeps its layout text.
		cb_pay.setChecked(true);
		cb_pay.setOnCheckedChangeListener(this);
		back.setOnClickListener(this);
		bt_pay.setOnClickListener(this);
		setAdapter();
		bt_settle.setOnClickListener(this);
		gethttpData();
		initAdapter();
		itemClick();
		paylistview.setAdapter(payadapter);
		// If the balance turns out to be "0", the response handler switches the screen to external
		// payment.
		userLogin();
	}

	/**
	 * Tapping a row unchecks the balance box first; if that changes the box, onCheckedChanged sets
	 * payPositon to 0, and the tapped position is written afterwards so it wins. Doing these in
	 * the other order would always leave the first row chosen.
	 */
	private void itemClick() {
		paylistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				cb_pay.setChecked(false);
				payPositon = position;
				payadapter.notifyDataSetChanged();
				// Only payTypes "3" and "4" map to a Heepay code; for any other row _payType keeps
				// whatever it held before.
				if (payViewList.get(position).getPayType().equals("3")) {
					_payType = "30";
				} else if (payViewList.get(position).getPayType().equals("4")) {
					_payType = "22";
				}
			}
		});

	}

	/**
	 * Rows show each method's image, name and description; only the row equal to payPositon gets
	 * the selected drawable, so every change to payPositon is followed by notifyDataSetChanged to
	 * redraw the marks.
	 */
	private void initAdapter() {
		payadapter = new CommonAdapter<PayViewList>(this, payViewList, R.layout.item_topup_listview) {
			private TextView tv_payname;
			private ImageView rb_zfb;
			private TextView tv_paydestruction;
			private ImageView iv_payimage;

			@Override
			public void convert(ViewHolder helper, PayViewList item, int position) {
				iv_payimage = helper.getView(R.id.iv_payimage);
				rb_zfb = helper.getView(R.id.rb_zfb);
				tv_payname = helper.getView(R.id.tv_payname);
				tv_paydestruction = helper.getView(R.id.tv_paydestruction);
				ImageLoader.getInstance().displayImage(item.getPayImageUrl(), iv_payimage, ImageLoaderOptions.options);
				tv_payname.setText(item.getPayName());
				tv_paydestruction.setText(item.getPayDescription());
				if (payPositon == position) {
					rb_zfb.setBackgroundResource(R.drawable.yesseclect);
				} else {
					rb_zfb.setBackgroundResource(R.drawable.noseclect);
				}
			}

		};

	}

	/**
	 * Requests the payment method list with the stored token and type 2; payCallBack replaces
	 * payViewList with the reply. The local type hides the field of the same name and value.
	 */
	private void gethttpData() {
		int type = 2;
		String token = ConfigUtils.get("token");
		map.put("token", token);
		map.put("phoneType", CacheUtils.get("phoneType"));
		map.put("type", type);
		HttpHelper.postStringResult("http://api.example/snatch/v1/user/payView", map, payCallBack);
	}

	/**
	 * Goods rows show the product name and its count followed by "人次"; the list itself is filled
	 * by onResponse from the getMycart request.
	 */
	private void setAdapter() {
		adapter = new CommonAdapter<ListFragmentGoods>(this, goodsList, R.layout.item_order_listview) {

			private TextView tv_num;
			private TextView tv_name;

			@Override
			public void convert(ViewHolder helper, ListFragmentGoods item, int position) {
				tv_name = helper.getView(R.id.tv_name);
				tv_num = helper.getView(R.id.tv_num);
				tv_name.setText(item.getProductName());
				tv_num.setText(item.getCount() + "人次");
			}

		};
		customlistview.setAdapter(adapter);
		System.out.println(goodsList.size() + "ListFragmentGoods");
	}

	/**
	 * Checked means paying from balance, so nothing is due externally ("0") and no row is marked;
	 * unchecked preselects the first method and shows the full total.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (isChecked) {
			tv_amount.setText("0");
			payPositon = -1;
			payadapter.notifyDataSetChanged();
		} else {
			payPositon = 0;
			payadapter.notifyDataSetChanged();
			tv_amount.setText(all);
		}

	}

	@Override
	protected void processClick(View v) {
		super.processClick(v);
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.bt_settle:
			// i records the current visibility so each tap flips it.
			if (i == 0) {
				id_include.setVisibility(View.VISIBLE);
				i = 1;
			} else {
				id_include.setVisibility(View.GONE);
				i = 0;
			}
			break;
		case R.id.bt_pay:
			// Balance path needs a non-empty, non-"0" total and a balance at least as large:
			// balance "50" with total "30" posts myCartGoPay, while balance "20" shows the
			// insufficient-balance message. An empty or zero total disables the button.
			if (cb_pay.isChecked()) {
				if (!TextUtils.isEmpty(all) && !all.equals("0")) {
					if (!TextUtils.isEmpty(balance) && Integer.parseInt(balance) >= Integer.parseInt(all)) {
						bt_pay.setClickable(true);
						SVProgressHUD.showWithStatus(this, "正在支付...");
						ghttpDataPay();
					} else {
						SVProgressHUD.showInfoWithStatus(this, "余额不足");
					}
				} else {
					SVProgressHUD.showInfoWithStatus(this, "清单为空");
					bt_pay.setClickable(false);
				}
			} else {
				// External path: an empty or "0" total does nothing here. A payPositon at or
				// beyond the list size, e.g. 0 while the method list is still empty, shows the
				// busy message. Amounts up to and including 100000 go to payNow; larger ones are
				// refused.
				if (!TextUtils.isEmpty(all) && !all.equals("0")) {
					SVProgressHUD.showWithStatus(this, null);
					money = Integer.parseInt(all);
					if (payPositon >= payViewList.size()) {
						SVProgressHUD.showInfoWithStatus(this, "网络忙,请稍后重试");
					} else if (money <= 100000) {
						payNow(money);
					} else {
						SVProgressHUD.showInfoWithStatus(this, "支付金额不能超过10万");
					}
				}

			}
			break;
		}
	}

	/**
	 * Builds the external payment order from the chosen row: its payUrl receives the order, its
	 * payType becomes ptype and its returnUrl is kept for payReback. The JSON map is
	 * Base64-encoded and posted, and the reply goes to paycallBack.
	 */
	private void payNow(int paymoney) {
		String timeStamp = System.currentTimeMillis() + "";
		String payURL = payViewList.get(payPositon).getPayUrl();
		String payType = payViewList.get(payPositon).getPayType();
		System.out.println("payType" + payType);
		System.out.println("payPositon" + payPositon);
		returnUrl = payViewList.get(payPositon).getReturnUrl();
		if (!TextUtils.isEmpty(payType)) {
			ptype = Integer.parseInt(payType);
		}
		// the Heepay code of the method paid with, tapped or the first one left chosen
		_payType = ptype == 3 ? "30" : ptype == 4 ? "22" : _payType;
		// paymap is shared with ghttpDataPay, so it is cleared to drop any key left from a balance
		// attempt.
		paymap.clear();
		paymap.put("phoneType", CacheUtils.get("phoneType"));
		paymap.put("token", ConfigUtils.get("token"));
		paymap.put("clientType", 2);
		paymap.put("payMoney", paymoney);
		paymap.put("type", 2);
		paymap.put("payType", ptype);
		paymap.put("timeStamp", timeStamp);
		// The signature is an MD5 of the fields joined without separators: token, "2", amount,
		// "2", ptype, timestamp. For amount 30, payType 3 and timestamp T this hashes token +
		// "2302" + "3" + T.
		String md5Str = MD5Utils
				.get32MD5Str(ConfigUtils.get("token") + "" + 2 + "" + paymoney + "" + 2 + ptype + timeStamp);
		paymap.put("md5Str", md5Str);
		String strpaymap = JsonUtils.parseMapToJson(paymap);
		String base64 = null;
		try {
			base64 = Base64Utils.base64Encode(strpaymap);
		} catch (Exception e) {

			e.printStackTrace();
		}
		LogUtils.i(payURL + "+++++++");
		HttpHelper.postStr(payURL, base64, paycallBack);
	}

	/**
	 * The whole reply body is Base64; once decoded it is JSON holding payExplain and a payViewList
	 * array. The field is replaced by a new list and the adapter reloads with it, so later taps
	 * and payNow index into that same list.
	 */
	RequestListener payCallBack = new RequestListener() {

		@Override
		public void onResponse(String response) {
			LogUtils.i(response);
			try {
				result1 = Base64Utils.base64Decode(response);
			} catch (Exception e) {
				e.printStackTrace();
			}
			LogUtils.i(result1);

			payExplain = JsonUtils.getFieldValue(result1, "payExplain");
			payView = JsonUtils.getFieldValue(result1, "payViewList");
			payViewList = (List<PayViewList>) JsonUtils.parseJsonToList(payView, new TypeToken<List<PayViewList>>() {
			}.getType());
			payadapter.reloadListView(payViewList, true);
		}

		@Override
		public void onError(Request request, Exception e) {

		}
	};

	/**
	 * The reply is plain JSON with error_no; on "0" its data field is Base64 JSON whose
	 * payInfoJSON carries the gateway parameters, which are unpacked into the Heepay ids and
	 * outTradeNo before makePayMethod runs.
	 */
	RequestListener paycallBack = new RequestListener() {

		private String error_no;
		private String data;
		private String base64data;
		private PayRebackData payRebackData;
		private int grantType;
		private String payInfoJSON;
		private int type;
		private String submitReturn;
		private String error_info;

		@Override
		public void onResponse(String response) {
			LogUtils.i("response" + response);
			error_no = JsonUtils.getFieldValue(response, "error_no");

			if ("0".equals(error_no)) {
				base64data = JsonUtils.getFieldValue(response, "data");
				try {
					data = Base64Utils.base64Decode(base64data);
				} catch (Exception e) {
					e.printStackTrace();
				}

				LogUtils.i("发送支付请求成功" + data);
				payInfoJSON = JsonUtils.getFieldValue(data, "payInfoJSON");
				payRebackData = JsonUtils.parseJsonToBean(payInfoJSON, PayRebackData.class);
				grantType = payRebackData.getGrantType();
				type = payRebackData.getType();
				submitReturn = payRebackData.getSubmitReturn();
				agentBillId = payRebackData.getAgentBillId();
				tokenId = payRebackData.getTokenId();
				agentId = payRebackData.getAgentId();
				outTradeNo = payRebackData.getOutTradeNo();
				// payReback reads the trade number back from ConfigUtils, not from the field.
				ConfigUtils.put("outTradeNo", outTradeNo);
				makePayMethod();
			} else {
				SVProgressHUD.showInfoWithStatus(OrderDetailsActivity.this, "网络忙,请稍后重试");
			}

		}

		// Chooses the payment channel by ptype: 5 uses WeChat, 3 and 4 use Heepay, 7, 1, 2, 8 and
		// 11 open WebViewPay with submitReturn, and 12 uses Alipay. Any other type starts nothing.
		private void makePayMethod() {
			if (ptype == 5) {
				LogUtils.i(payInfoJSON + "payInfoJSON");
				wxpData = JsonUtils.parseJsonToBean(payInfoJSON, WXPayData.class);
				payUseWXAPI();
			} else if (ptype == 4 || ptype == 3) {
				startHeepayServiceJar();
			} else if (ptype == 7 || ptype == 1 || ptype == 2 || ptype == 8 || ptype == 11) {
				if (!TextUtils.isEmpty(submitReturn)) {
					Intent inten = new Intent(OrderDetailsActivity.this, WebViewPay.class);
					inten.putExtra("submitReturn", submitReturn);
					UIUtils.startActivity(inten);
					// Makes the next onStart, when the user comes back from WebViewPay, query the
					// result.
					pp = 1;
				}
			} else if (ptype == 12) {
				zfbPayReback = JsonUtils.parseJsonToBean(payInfoJSON, ZFBPayReback.class);
				payUseZFBAPI();
			}
			// Runs after every branch, including unknown types, so the progress HUD is always
			// closed here.
			SVProgressHUD.dismiss(OrderDetailsActivity.this);
		}

		@Override
		public void onError(Request request, Exception e) {
			SVProgressHUD.dismiss(OrderDetailsActivity.this);
		}
	};

	/**
	 * Builds a PayReq from the server-signed fields with the fixed package value "Sign=WXPay"; if
	 * appId is null, only a toast is shown. This screen learns the outcome only through the "WX"
	 * cache entry checked in onResume.
	 */
	private void payUseWXAPI() {
		try {
			if (wxpData.getAppId() != null) {
				PayReq req = new PayReq();
				req.appId = wxpData.getAppId();
				req.partnerId = wxpData.getPartnerId();
				req.prepayId = wxpData.getPrepayId();
				req.nonceStr = wxpData.getNonceStr();
				req.timeStamp = wxpData.getTimeStamp();
				req.packageValue = "Sign=WXPay";
				req.sign = wxpData.getSign();
				req.extData = "app data";
				api.registerApp(wxpData.getAppId());
				api.sendReq(req);
			} else {
				Log.d("PAY_GET", "服务器请求错误");
				Toast.makeText(this, "服务器请求错误", Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			Log.e("PAY_GET", "异常：" + e.getMessage());
			Toast.makeText(this, "异常：" + e.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}

	private void payUseZFBAPI() {
		String sign = zfbPayReback.getInfo();
		String orderInfo = zfbPayReback.getSubmitReturn();

		LogUtils.i(sign + "------------" + orderInfo);

		// Alipay order string is submitReturn, then the quoted signature, then the sign type:
		// submitReturn "a=1" with info "S" gives a=1&sign="S"&sign_type="RSA".
		final String payInfo = orderInfo + "&sign=\"" + sign + "\"&" + getSignType();
		LogUtils.i(payInfo);
		// PayTask.pay blocks until the payment finishes, so it runs on a new thread and hands the
		// result back to the main thread through mHandler with what 1.
		Runnable payRunnable = new Runnable() {

			@Override
			public void run() {
				// 构造PayTask 对象
				PayTask alipay = new PayTask(OrderDetailsActivity.this);
				// 调用支付接口，获取支付结果
				result_pay = alipay.pay(payInfo, false);

				Message msg = new Message();
				msg.what = 1;
				msg.obj = result_pay;
				mHandler.sendMessage(msg);
			}
		};

		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

	/**
	 * Written by the Alipay thread and read on the main thread when mHandler receives message 1.
	 */
	private String result_pay;
	/**
	 * Any non-null Alipay result leads to a server query for the real outcome; the Alipay result
	 * string itself is never parsed.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (result_pay != null) {
					payReback();
				}
				break;
			}
		}
	};

	private String getSignType() {
		return "sign_type=\"RSA\"";
	}

	/**
	 * Loads the cart goods into this activity's own onResponse; it runs on every onStart, so the
	 * list refreshes when the user returns.
	 */
	public void ghttpData() {
		map.clear();
		map.put("token", ConfigUtils.get("token"));
		map.put("phoneType", CacheUtils.get("phoneType"));
		HttpHelper.postStringResult("http://api.example/snatch/v1/user/getMycart", map, this);
	}

	/**
	 * Pays the whole total from balance; the MD5 covers token, type, the raw total string and the
	 * timestamp, e.g. token + "2" + "30" + time. Base64.DEFAULT inserts line breaks into long
	 * output.
	 */
	public void ghttpDataPay() {
		timedetails = TimeUtil.getTimeDetails();
		token = ConfigUtils.get("token");
		paymap.clear();
		paymap.put("token", token);
		paymap.put("phoneType", CacheUtils.get("phoneType"));
		paymap.put("type", type);
		if (!TextUtils.isEmpty(all)) {
			paymap.put("payMoney", Integer.parseInt(all));
		} else {
			paymap.put("payMoney", 0);
		}
		paymap.put("timeStamp", timedetails);
		paymap.put("md5Str", MD5Utils.get32MD5Str(token + "" + type + "" + all + timedetails));
		String strjsonOrder = JsonUtils.parseMapToJson(paymap);
		String strBase64 = new String(Base64.encode(strjsonOrder.getBytes(), Base64.DEFAULT));
		HttpHelper.postStr("http://api.example/snatch/v1/user/myCartGoPay", strBase64, callbackpay);
	}

	/**
	 * On error_no "0" the screen finishes and PayResultActivity opens with the reply data and TYPE
	 * 1; otherwise error_info is toasted. The HUD is dismissed on both branches and checked again
	 * afterwards in case an exception skipped that.
	 */
	RequestListener callbackpay = new RequestListener() {

		@Override
		public void onResponse(String response) {
			LogUtils.i(response);
			String error_no = JsonUtils.getFieldValue(response, "error_no");
			String error_info, data;
			try {
				if ("0".equals(error_no)) {
					finish();
					data = JsonUtils.getFieldValue(response, "data");
					Intent intent = new Intent(OrderDetailsActivity.this, PayResultActivity.class);
					intent.putExtra("data", data);
					intent.putExtra("TYPE", 1);
					UIUtils.startActivity(intent);
					CacheUtils.put("0", "0");
				} else {
					error_info = JsonUtils.getFieldValue(response, "error_info");
					UIUtils.showToast(error_info);
				}
				SVProgressHUD.dismiss(OrderDetailsActivity.this);
			} catch (Exception e) {
			}
			if (SVProgressHUD.isShowing(OrderDetailsActivity.this)) {
				SVProgressHUD.dismiss(OrderDetailsActivity.this);
			}
		}

		@Override
		public void onError(Request request, Exception e) {
			SVProgressHUD.showInfoWithStatus(OrderDetailsActivity.this, "网络忙,请稍后重试");
		}
	};

	/**
	 * Requests the user's balance only when a token is stored; the reply goes to callBack.
	 */
	private void userLogin() {
		String token = ConfigUtils.get("token");
		if (token.length() > 0) {
			loginMap2.clear();
			loginMap2.put("token", token);
			loginMap2.put("phoneType", CacheUtils.get("phoneType"));
			HttpHelper.postString("http://api.example/snatch/v1/user/getUser", loginMap2, callBack);
		}
	}

	/**
	 * Shows the balance; a balance of "0" sets payPositon to 0 and unchecks the box, whose
	 * listener also shows the total. A non-zero error_no shows "0" but leaves balance null, so a
	 * balance payment then reports insufficient funds.
	 */
	RequestListener callBack = new RequestListener() {

		private String data;

		@Override
		public void onResponse(String response) {
			String error_no = JsonUtils.getFieldValue(response, "error_no");
			LogUtils.i(response);
			if ("0".equals(error_no)) {
				data = JsonUtils.getFieldValue(response, "data");
				balance = JsonUtils.getFieldValue(data, "balance");
				tv_havemoney.setText(balance);
				if ("0".equals(balance)) {
					payPositon = 0;
					cb_pay.setChecked(false);
				}
			} else {
				tv_havemoney.setText("0");
			}
		}

		@Override
		public void onError(Request request, Exception e) {
		}
	};

	/**
	 * Handles the getMycart reply: result is a JSON array of goods that replaces goodsList and
	 * reloads the order list. totalCount and hasNext are stored, but the shown totals come from
	 * the intent.
	 */
	@Override
	public void onResponse(String response) {
		totalCount = JsonUtils.getFieldValue(response, "totalCount");
		result = JsonUtils.getFieldValue(response, "result");
		totalCount = JsonUtils.getFieldValue(response, "totalCount");
		hasNext = JsonUtils.getFieldValue(response, "hasNext");
		goodsList = (List<ListFragmentGoods>) JsonUtils.parseJsonToList(result,
				new TypeToken<List<ListFragmentGoods>>() {
				}.getType());
		adapter.reloadListView(goodsList, true);
	}

	@Override
	public void onError(Request request, Exception e) {

	}

	/**
	 * After the WebView payment has been launched, every restart of the screen queries the payment
	 * result.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		ghttpData();
		if (pp == 1) {
			payReback();
		}

	}

	/**
	 * Heepay takes one comma-joined string tokenId,agentId,agentBillId,_payType; with payType 3
	 * the last item is "30". Only the first three are checked for emptiness.
	 */
	private void startHeepayServiceJar() {
		String paramStr = tokenId + "," + agentId + "," + agentBillId + "," + _payType;
		if (!TextUtils.isEmpty(tokenId) && !TextUtils.isEmpty(agentId) && !TextUtils.isEmpty(agentBillId)) {
			HeepayPlugin.pay(this, paramStr);
		} else {
			SVProgressHUD.showErrorWithStatus(this, "系统异常");
		}

	}

	/**
	 * Only result code 0x1020 starts the result query; the request code is not looked at.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == 0x1020) {
			payReback();
		}
	}

	protected DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
		@Override
		public void onCancel(DialogInterface dlg) {
			dlg.dismiss();
		}
	};

	/**
	 * Asks the chosen method's returnUrl for the outcome of outTradeNo as Base64 JSON; mapreturn
	 * is not cleared, but every call writes the same four keys again.
	 */
	private void payReback() {
		SVProgressHUD.showWithStatus(this, null);
		mapreturn.put("token", ConfigUtils.get("token"));
		mapreturn.put("phoneType", CacheUtils.get("phoneType"));
		mapreturn.put("type", 2);
		mapreturn.put("outTradeNo", ConfigUtils.get("outTradeNo"));
		String returnmap = JsonUtils.parseMapToJson(mapreturn);
		String strBase64 = new String(Base64.encode(returnmap.getBytes(), Base64.DEFAULT));
		HttpHelper.postStr(returnUrl, strBase64, returnCallBack);
	}

	/**
	 * The data field is Base64 JSON. error_no "1" opens the success screen with TYPE 2, finishes,
	 * hides MainActivity's static cart badge and zeroes the totals. "2" queries again while zf is
	 * 0 or 1, so there are at most three queries, and then shows the cancel message.
	 */
	RequestListener returnCallBack = new RequestListener() {

		@Override
		public void onResponse(String response) {
			String data = JsonUtils.getFieldValue(response, "data");
			byte[] bytes = Base64.decode(data, Base64.DEFAULT);
			String result = new String(bytes);
			LogUtils.i("支付结果" + result);
			String error_no = JsonUtils.getFieldValue(result, "error_no");
			String payExplain = JsonUtils.getFieldValue(result, "payExplain");
			String orderInfoList = JsonUtils.getFieldValue(result, "orderInfoList");
			if ("1".equals(error_no)) {
				CacheUtils.remove("WX");
				Intent intent = new Intent(OrderDetailsActivity.this, PayResultActivity.class);
				intent.putExtra("orderInfoList", orderInfoList);
				intent.putExtra("TYPE", 2);
				intent.putExtra("payExplain", payExplain);
				UIUtils.startActivity(intent);
				finish();
				MainActivity.tv_addcar.setVisibility(View.GONE);
				tv_all.setText("0");
				tv_sum.setText("0");
			}
			if ("2".equals(error_no)) {
				if (zf < 2) {
					payReback();
					zf += 1;
				} else {
					SVProgressHUD.showInfoWithStatus(OrderDetailsActivity.this, "取消支付");
				}
			}
		}

		@Override
		public void onError(Request request, Exception e) {
			SVProgressHUD.dismiss(OrderDetailsActivity.this);
			LogUtils.i("支付失败");
		}
	};

	/**
	 * "ok" in the "WX" cache entry means a WeChat payment has returned, so the outcome is queried
	 * from the server.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		wxdata = CacheUtils.get("WX");
		if ("ok".equals(wxdata)) {
			payReback();
		}
	}

	/**
	 * Clearing on every stop means an "ok" counts only if it was written while this screen was in
	 * the background.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		CacheUtils.remove("WX");
	}
}
