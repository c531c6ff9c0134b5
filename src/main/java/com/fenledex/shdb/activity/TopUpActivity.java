/*
 * Runs the top-up screen. It loads the payment channels from the server, lets the user pick an
 * amount (a preset radio button or a typed value) and a channel, and posts a signed,
 * Base64-encoded order to that channel's payUrl. Using the numeric payType in the reply, it hands
 * off to the WeChat SDK, Alipay's PayTask, HeepayPlugin or a WebViewPay page. Afterwards
 * getReturnPayData sends the saved outTradeNo to the channel's returnUrl and repeats while the
 * server answers "2". The steps share state through fields: payPositon, paymoney, ptype and
 * returnUrl, plus pp and the cached "WX" flag that make onResume query the result.
 */
package com.fenledex.shdb.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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
import com.fenledex.shdb.bean.PayRebackData;
import com.fenledex.shdb.bean.PayViewList;
import com.fenledex.shdb.bean.WXPayData;
import com.fenledex.shdb.bean.ZFBPayReback;
import com.fenledex.shdb.cache.CacheUtils;
import com.fenledex.shdb.global.CommonActivity;
import com.fenledex.shdb.global.ImageLoaderOptions;
import com.fenledex.shdb.http.HttpHelper;
import com.fenledex.shdb.http.RequestListener;
import com.fenledex.shdb.pulltorefresh.library.PullToRefreshScrollView;
import com.fenledex.shdb.util.Base64Utils;
import com.fenledex.shdb.util.ConfigUtils;
import com.fenledex.shdb.util.JsonUtils;
import com.fenledex.shdb.util.LogUtils;
import com.fenledex.shdb.util.MD5Utils;
import com.fenledex.shdb.util.UIUtils;
import com.fenledex.shdb.util.VerificationUtil;
import com.squareup.okhttp.Request;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TopUpActivity extends BaseActivity {

    private ListView customlistview;

    private CommonAdapter<PayViewList> adapter;
    private List<PayViewList> payViewList = new ArrayList<PayViewList>();
    private String payExplain;
    private String payInfoJSON;
    private String base64data;
    private String data;
    private String error_no;
    /**
     * Index into payViewList of the chosen channel. It starts at 0, so the first channel is
     * selected until an item is tapped; the adapter draws the check mark from it and payNow reads
     * the channel from it.
     */
    private int payPositon = 0;

    private RelativeLayout rt_layout;
    private TextView tv_instruction;
    private EditText et_other;
    private LinearLayout lt_pay;
    private RadioButton rb_10;
    private RadioButton rb_20;
    private RadioButton rb_50;
    private RadioButton rb_100;
    private RadioButton rb_200;
    /**
     * Amount sent as payMoney and folded into md5Str. The radio listeners and the text watcher set
     * it, and tapping the custom field resets it to 0. The default 10 matches rb_10, which
     * initData checks.
     */
    private int paymoney = 10;
    private ImageView rb_zfb;
    private TextView tv_payname;
    private TextView tv_paydestruction;
    private boolean mFalg = false;
    /**
     * Reused by every payNow call; each call overwrites the same seven keys before serialising.
     */
    private Map<Object, Object> paymap = new HashMap<Object, Object>();
    /**
     * Cleared at the start of each result query, so only the four current keys are sent.
     */
    private Map<Object, Object> mapreturn = new HashMap<Object, Object>();
    private String payURL;
    /**
     * 微信支付用
     */
    private IWXAPI msgApi;
    private String timeStamp;
    private String outTradeNo;
    private String agentBillId;
    private String agentId;
    private int grantType;
    private int type;
    /**
     * Counts the result queries repeated after a "2" answer; returnCallBack stops repeating once
     * it reaches 5.
     */
    private int cz = 0;
    private String payType;
    private int ptype;// 支付方式
    private ImageView iv_payimage;
    private Button bt_pay;
    private PullToRefreshScrollView pull_refresh_scrollview;
    private String submitReturn;
    private String tokenId;
    private String returnUrl;
    private RelativeLayout back;
    private TextView titleMiddle;
    private static String _agentBillNo;
    private PaymentInfo _paymentInfo;
    private RadioGroup id_radiogroup1;
    private RadioGroup id_radiogroup2;
    private TextView titleRight;
    /**
     * Value of the cached "WX" entry read in onResume; "ok" triggers a result query.
     */
    private String wxdata = "";
    /**
     * Set to 1 when a WebViewPay page is opened, so the next onResume queries the result.
     * getReturnPayData sets it back to 0 so that query runs once.
     */
    private int pp = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_topup;
    }

    @Override
    protected void initView() {
        // Drops any "WX" flag left from an earlier payment so that reaching this screen does not
        // start a result query on its own.
        CacheUtils.remove("WX");
        rt_layout = (RelativeLayout) findViewById(R.id.rt_layout);
        customlistview = (ListView) findViewById(R.id.customlistview);
        et_other = (EditText) findViewById(R.id.et_other);
        tv_instruction = (TextView) findViewById(R.id.tv_instruction);
        rb_10 = (RadioButton) findViewById(R.id.rb_10);
        rb_20 = (RadioButton) findViewById(R.id.rb_20);
        rb_50 = (RadioButton) findViewById(R.id.rb_50);
        rb_100 = (RadioButton) findViewById(R.id.rb_100);
        rb_200 = (RadioButton) findViewById(R.id.rb_200);
        id_radiogroup1 = (RadioGroup) findViewById(R.id.id_radiogroup1);
        id_radiogroup2 = (RadioGroup) findViewById(R.id.id_radiogroup2);
        lt_pay = (LinearLayout) findViewById(R.id.lt_pay);
        bt_pay = (Button) lt_pay.findViewById(R.id.bt_pay);
        bt_pay.setOnClickListener(this);
        back = (RelativeLayout) findViewById(R.id.back);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(this);
        titleMiddle = (TextView) findViewById(R.id.title_middle);
        titleRight = (TextView) findViewById(R.id.title_right);
        titleRight.setVisibility(View.VISIBLE);
        titleMiddle.setText("充值");
        titleRight.setText("充值记录");
        titleRight.setOnClickListener(this);
        pull_refresh_scrollview = CommonActivity.pull_refresh_scrollview;
        // The WeChat API handle used by payUseWXAPI. That method registers it again with the app
        // id the server returns before sending the request.
        msgApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");

    }

    @Override
    protected void initData() {
        rt_layout.setOnClickListener(this);
        // Checked before clickRadioButton attaches the listeners, so no listener runs here and
        // paymoney keeps its initial 10.
        rb_10.setChecked(true);
        // The custom-amount field starts non-focusable, so a tap reaches processClick as a click,
        // which unchecks the presets and only then makes the field editable.
        et_other.setFocusable(false);
        clickRadioButton();
        et_other.setOnClickListener(this);
        et_other.addTextChangedListener(watcher);
        // Starts the payment-channel request; callBack fills payViewList and the adapter when the
        // reply arrives.
        gethttpData();
        initAdapter();
        itemClick();
        customlistview.setAdapter(adapter);
    }

    /**
     * Handles a channel tap. It records the row, redraws the list so the check mark moves, and
     * maps channel type "3" to the Heepay code "30" and "4" to "22" for startHeepayServiceJar.
     * Other types leave _payType as it was.
     */
    private void itemClick() {
        customlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                payPositon = position;
                adapter.notifyDataSetChanged();
                if (payViewList.get(position).getPayType().equals("3")) {
                    _payType = "30";
                } else if (payViewList.get(position).getPayType().equals("4")) {
                    _payType = "22";
                }
            }
        });
    }

    private void initAdapter() {
        // convert binds every visible row. It puts the row's views into activity fields, so those
        // fields always hold the views of the row bound last. The check mark depends only on
        // position == payPositon, which is why itemClick calls notifyDataSetChanged.
        adapter = new CommonAdapter<PayViewList>(this, payViewList, R.layout.item_topup_listview) {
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
     * 请求数据
     */
    private void gethttpData() {
        // Body of the channel request: the stored token and the cached phoneType, posted as a map.
        // callBack handles the reply.
        Map<Object, Object> map = new HashMap<Object, Object>();
        String token = ConfigUtils.get("token");
        map.put("token", token);
        map.put("phoneType", CacheUtils.get("phoneType"));
        HttpHelper.postString("http://api.example/snatch/v1/user/payView", map, callBack);
    }

    // 充值金额自定义
    private TextWatcher watcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        // Parses the whole text on each change. Typing "35" gives "3" and then "35", so paymoney
        // ends at 35. Empty text leaves paymoney alone, so when a preset clears the field with
        // setText(null), the amount that preset just set stays.
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (!TextUtils.isEmpty(s)) {
                paymoney = Integer.parseInt(s + "");
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }

    };

    // 单选按钮事件
    private void clickRadioButton() {
        // Each preset listener acts only when its button becomes checked. It sets the amount,
        // unchecks the other four by hand (one checked preset in total, whichever RadioGroup holds
        // each button), locks and clears the custom field, and hides the keyboard. Those unchecks
        // call the other listeners with isChecked false, which do nothing.
        rb_10.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    paymoney = 10;
                    rb_20.setChecked(false);
                    rb_50.setChecked(false);
                    rb_100.setChecked(false);
                    rb_200.setChecked(false);
                    et_other.setFocusable(false);
                    et_other.setFocusableInTouchMode(false);
                    et_other.setText(null);
                    closeInputSoft();
                }
            }
        });
        rb_20.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    paymoney = 20;
                    rb_10.setChecked(false);
                    rb_50.setChecked(false);
                    rb_100.setChecked(false);
                    rb_200.setChecked(false);
                    et_other.setFocusable(false);
                    et_other.setFocusableInTouchMode(false);
                    et_other.setText(null);
                    closeInputSoft();
                }
            }
        });
        rb_50.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    paymoney = 50;
                    rb_10.setChecked(false);
                    rb_20.setChecked(false);
                    rb_100.setChecked(false);
                    rb_200.setChecked(false);
                    et_other.setFocusable(false);
                    et_other.setFocusableInTouchMode(false);
                    et_other.setText(null);
                    closeInputSoft();
                }
            }
        });
        rb_100.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    paymoney = 100;
                    rb_10.setChecked(false);
                    rb_20.setChecked(false);
                    rb_50.setChecked(false);
                    rb_200.setChecked(false);
                    et_other.setFocusable(false);
                    et_other.setFocusableInTouchMode(false);
                    et_other.setText(null);
                    closeInputSoft();
                }
            }
        });
        rb_200.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    paymoney = 200;
                    rb_10.setChecked(false);
                    rb_20.setChecked(false);
                    rb_50.setChecked(false);
                    rb_100.setChecked(false);
                    et_other.setFocusable(false);
                    et_other.setFocusableInTouchMode(false);
                    et_other.setText(null);
                    closeInputSoft();
                }
            }
        });

    }

    private RequestListener callBack = new RequestListener() {

        private String result;
        private String payView;

        @Override
        public void onResponse(String response) {
            LogUtils.i(response);
            String error_no = JsonUtils.getFieldValue(response, "error_no");
            // "0" means success. data is Base64 JSON that holds payExplain and the payViewList
            // array.
            if (error_no.equals("0")) {
                String data = JsonUtils.getFieldValue(response, "data");
                try {
                    // If decoding throws, result keeps its previous value (null on the first
                    // reply) and the fields below are read from that.
                    result = Base64Utils.base64Decode(data);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                LogUtils.i(result);
                payExplain = JsonUtils.getFieldValue(result, "payExplain");
                payView = JsonUtils.getFieldValue(result, "payViewList");
                tv_instruction.setText(payExplain);
                // Replaces the field with the parsed list and gives it to the adapter. itemClick
                // and payNow both index this field with payPositon, so it must stay the list the
                // adapter shows.
                payViewList = (List<PayViewList>) JsonUtils.parseJsonToList(payView,
                        new TypeToken<List<PayViewList>>() {
                        }.getType());
                adapter.reloadListView(payViewList, true);
            } else if (error_no.equals("10017")) { //token过期

                VerificationUtil.isToken(TopUpActivity.this);
                MainActivity main = new MainActivity();
                main.setCallBack(new MainActivity.ICallBack() {

                    @Override
                    public void postExec() {
                        MainActivity.rb_main_mine.setChecked(true);
                    }
                });
                main.doSth();
                finish();
                ConfigUtils.remove("token"); //删除token

            }
        }

        // Failures are ignored. payViewList then stays empty, and payNow does nothing while it is
        // empty.
        @Override
        public void onError(Request request, Exception e) {

        }

    };

    /**
     * Receives the clicks of every view that initView and initData registered with
     * setOnClickListener(this).
     */
    @Override
    protected void processClick(View v) {
        super.processClick(v);
        switch (v.getId()) {
            case R.id.back:
                finish();
                closeSoft();
                break;
            // Clears the "WX" flag before opening the record screen, so coming back from it does
            // not start a result query.
            case R.id.title_right:
                CacheUtils.remove("WX");
                Intent intent = new Intent(this, TopUpLogActivity.class);
                UIUtils.startActivity(intent);
                break;
            case R.id.bt_pay:
                // Allows up to 100000; payNow also rejects amounts of 0 or less. For example,
                // typing 150000 shows the limit message, and 0 reaches payNow's empty-amount
                // message.
                if (paymoney <= 100000) {
                    payNow();
                } else {
                    SVProgressHUD.showInfoWithStatus(TopUpActivity.this, "充值金额不能超过10万");
                }
                break;
            case R.id.rt_layout:
                closeInputSoft();
                break;
            case R.id.et_other:
                // Sets the amount to 0 until the user types, so pressing pay straight after
                // tapping the field reaches payNow's empty-amount message.
                paymoney = 0;
                rb_10.setChecked(false);
                rb_20.setChecked(false);
                rb_50.setChecked(false);
                rb_100.setChecked(false);
                rb_200.setChecked(false);
                // The field must be focusable in touch mode before requestFocus can succeed; only
                // then is the keyboard forced open.
                et_other.setFocusableInTouchMode(true);
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (et_other.requestFocus()) {
                    imm.showSoftInput(et_other, InputMethodManager.SHOW_FORCED);
                }
                break;

            default:
                break;
        }
    }

    /**
     * 关闭软件盘
     */
    private void closeSoft() {
        InputMethodManager imm = (InputMethodManager) UIUtils.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Both checks are needed: hideSoftInputFromWindow needs a window token, which only the
        // focused view can supply here.
        if (imm != null && getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * 充值
     */
    private void payNow() {
        // Does nothing while no channels have loaded, so payPositon is only used as an index into
        // a non-empty list.
        if (payViewList.size() > 0) {
            SVProgressHUD.showWithStatus(TopUpActivity.this, "正在启动支付...");
            // Millisecond timestamp, sent as timeStamp and also used in the md5 input, so both
            // carry the same value.
            timeStamp = System.currentTimeMillis() + "";
            payURL = payViewList.get(payPositon).getPayUrl();
            payType = payViewList.get(payPositon).getPayType();
            returnUrl = payViewList.get(payPositon).getReturnUrl();
            // An empty payType leaves ptype unchanged from the last call (0 at first).
            // makePayMethod branches on ptype later.
            if (!TextUtils.isEmpty(payType)) {
                ptype = Integer.parseInt(payType);
            }
            paymap.put("phoneType", CacheUtils.get("phoneType"));
            paymap.put("token", ConfigUtils.get("token"));
            paymap.put("clientType", 2);
            paymap.put("payMoney", paymoney);
            paymap.put("type", 1);
            paymap.put("payType", ptype);
            paymap.put("timeStamp", timeStamp);
            // The string concatenation follows the map's order: token, clientType 2, payMoney,
            // type 1, payType, timeStamp. For token "abc", amount 50 and ptype 12 the input is
            // "abc250112" followed by the timestamp digits.
            String md5Str = MD5Utils.get32MD5Str(ConfigUtils.get("token") + 2 + paymoney
                    + 1 + ptype + timeStamp);
            paymap.put("md5Str", md5Str);
            // The map is turned into JSON and then Base64, and that encoded string is the whole
            // body posted to payURL.
            String strpaymap = JsonUtils.parseMapToJson(paymap);
            String base64 = null;
            try {
                base64 = Base64Utils.base64Encode(strpaymap);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (paymoney <= 0) {
                SVProgressHUD.showInfoWithStatus(TopUpActivity.this, "充值金额不能为空");
            } else {
                // Posts the order to the chosen channel's payUrl; paycallBack handles the reply.
                HttpHelper.postStr(payURL, base64, paycallBack);
            }
            LogUtils.i(payURL + "payURL");
        }
    }


    private RequestListener paycallBack = new RequestListener() {
        private String error_info;

        @Override
        public void onResponse(String response) {
            LogUtils.i(response + "response");
            error_no = JsonUtils.getFieldValue(response, "error_no");
            // On "0", data is decoded and its payInfoJSON is parsed into PayRebackData. outTradeNo
            // is also saved through ConfigUtils, and getReturnPayData reads it from there, not
            // from the field.
            if ("0".equals(error_no)) {
                base64data = JsonUtils.getFieldValue(response, "data");
                try {
                    data = Base64Utils.base64Decode(base64data);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                payInfoJSON = JsonUtils.getFieldValue(data, "payInfoJSON");
                LogUtils.i(data + "data");
                LogUtils.i(payInfoJSON + "payInfoJSON");
                payRebackData = JsonUtils.parseJsonToBean(payInfoJSON, PayRebackData.class);
                grantType = payRebackData.getGrantType();
                outTradeNo = payRebackData.getOutTradeNo();
                ConfigUtils.put("outTradeNo", outTradeNo);
                type = payRebackData.getType();
                submitReturn = payRebackData.getSubmitReturn();
                agentBillId = payRebackData.getAgentBillId();
                tokenId = payRebackData.getTokenId();
                agentId = payRebackData.getAgentId();
                // All PayRebackData fields are copied before dispatch because
                // startHeepayServiceJar reads tokenId, agentId and agentBillId from the fields.
                makePayMethod();
            } else {
                error_info = JsonUtils.getFieldValue(response, "error_info");
                SVProgressHUD.showInfoWithStatus(TopUpActivity.this, error_info);
            }
        }

        /**
         * 支付方式
         */
        private void makePayMethod() {
            // Dismisses the "starting payment" HUD first and then branches on the ptype that
            // payNow took. Types 3 and 4 go to Heepay. Types 1, 2, 7, 8 and 11 open WebViewPay
            // with submitReturn and set pp so onResume queries the result. 5 and 12 parse the same
            // payInfoJSON into the WeChat or Alipay bean. Any other type does nothing after the
            // dismiss.
            SVProgressHUD.dismiss(TopUpActivity.this);
            if (ptype == 5) {//微信
                wxpData = JsonUtils.parseJsonToBean(payInfoJSON, WXPayData.class);
                payUseWXAPI();
            } else if (ptype == 4) {
                startHeepayServiceJar();
            } else if (ptype == 3) {
                startHeepayServiceJar();
            } else if (ptype == 7) {
                // With an empty submitReturn no page opens and pp stays 0, so no result query
                // follows.
                if (!TextUtils.isEmpty(submitReturn)) {
                    Intent inten = new Intent(TopUpActivity.this, WebViewPay.class);
                    inten.putExtra("submitReturn", submitReturn);
                    UIUtils.startActivity(inten);
                    pp = 1;
                }
            } else if (ptype == 1) {
                if (!TextUtils.isEmpty(submitReturn)) {
                    Intent inten = new Intent(TopUpActivity.this, WebViewPay.class);
                    inten.putExtra("submitReturn", submitReturn);
                    UIUtils.startActivity(inten);
                    pp = 1;
                }
            } else if (ptype == 2) {
                if (!TextUtils.isEmpty(submitReturn)) {
                    Intent inten = new Intent(TopUpActivity.this, WebViewPay.class);
                    inten.putExtra("submitReturn", submitReturn);
                    UIUtils.startActivity(inten);
                    pp = 1;
                }
            } else if (ptype == 8) {
                if (!TextUtils.isEmpty(submitReturn)) {
                    Intent inten = new Intent(TopUpActivity.this, WebViewPay.class);
                    inten.putExtra("submitReturn", submitReturn);
                    UIUtils.startActivity(inten);
                    pp = 1;
                }
            } else if (ptype == 11) {
                if (!TextUtils.isEmpty(submitReturn)) {
                    Intent inten = new Intent(TopUpActivity.this, WebViewPay.class);
                    inten.putExtra("submitReturn", submitReturn);
                    UIUtils.startActivity(inten);
                    pp = 1;
                }
            } else if (ptype == 12) {//支付宝
                zfbPayReback = JsonUtils.parseJsonToBean(payInfoJSON, ZFBPayReback.class);
                LogUtils.i(outTradeNo + "outTradeNo");
                payUseZFBAPI();
            }

        }

        // A failed order request only dismisses the HUD and logs; the user sees no message.
        @Override
        public void onError(Request request, Exception e) {
            SVProgressHUD.dismiss(TopUpActivity.this);
            LogUtils.i("请求失败");
        }
    };

    private static final int INIT_RESULT = 1001;
    private static final int QUERY_RESULT = 1002;
    private PayRebackData payRebackData;
    private WXPayData wxpData;
    private ZFBPayReback zfbPayReback;
    /**
     * Written on the pay thread and read in mHandler on the thread that owns it, after the message
     * is sent.
     */
    private String result_pay = null;

    /**
     * 调用支付宝支付
     */
    private void payUseZFBAPI() {
        String sign = zfbPayReback.getInfo();
        String orderInfo = zfbPayReback.getSubmitReturn();
        LogUtils.i(sign + "------------" + orderInfo);
        // Builds the order string as submitReturn, then &sign="info", then &sign_type="RSA". For
        // orderInfo a=1 and sign S this gives a=1&sign="S"&sign_type="RSA".
        final String payInfo = orderInfo + "&sign=\"" + sign + "\"&" + getSignType();
        LogUtils.i(payInfo);
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                // PayTask.pay blocks until the Alipay flow ends, so it runs on its own thread. The
                // second argument, false, tells the SDK not to show its own loading dialog.
                PayTask alipay = new PayTask(TopUpActivity.this);
                result_pay = alipay.pay(payInfo, false);
                Message msg = new Message();
                msg.what = 1;
                msg.obj = result_pay;
                // The result goes back through mHandler as what = 1, so the result query starts
                // from the handler's thread, not the pay thread.
                mHandler.sendMessage(msg);
            }
        };
        // 必须异步调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Created while the activity is built, so it is bound to that thread's looper. Any non-null
     * Alipay result starts a server query; the result string is not parsed here.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (result_pay != null) {
                        getReturnPayData();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * sign_type="RSA"
     *
     * @return
     */
    private String getSignType() {
        // Appended last to the Alipay order string in payUseZFBAPI.
        return "sign_type=\"RSA\"";
    }

    /**
     * payment_type="1"
     *
     * @return
     */
    private String getPaymentType() {
        return "payment_type=\"1\"";
    }

    /**
     * 微信支付
     */
    private void payUseWXAPI() {
        try {
            // A missing appId shows a server-error toast and sends nothing. Any exception while
            // building or sending is caught and shown as a toast.
            if (wxpData.getAppId() != null) {
                PayReq req = new PayReq();
                req.appId = wxpData.getAppId();
                req.partnerId = wxpData.getPartnerId();
                req.prepayId = wxpData.getPrepayId();
                req.nonceStr = wxpData.getNonceStr();
                req.timeStamp = wxpData.getTimeStamp();
                // Fixed package value, while every other PayReq field comes from the server's
                // WXPayData.
                req.packageValue = "Sign=WXPay";
                req.sign = wxpData.getSign();
                req.extData = "app data"; // optional
                // 在支付之前，如果应用没有注册到微信，应该先调用IWXMsg.registerApp将应用注册到微信
                msgApi.registerApp(wxpData.getAppId());
                // Only the request is sent here. onResume queries the result when the cached "WX"
                // value reads "ok".
                msgApi.sendReq(req);
            } else {
                Log.d("PAY_GET", "服务器请求错误");
                Toast.makeText(TopUpActivity.this, "服务器请求错误", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Log.e("PAY_GET", "异常：" + e.getMessage());
            Toast.makeText(TopUpActivity.this, "异常：" + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Heepay payment code, set only by itemClick: "30" for channel type "3" and "22" for "4".
     */
    private String _payType; // 支付方式


    private void startHeepayServiceJar() {
        // tokenId, 商家号, 商户订单号, 支付方式(22:手机客户端支付; 30:手机WAP支付)
        final String paramStr = tokenId + "," + agentId + "," + agentBillId + "," + _payType;
        if (!TextUtils.isEmpty(tokenId) && !TextUtils.isEmpty(agentId) && !TextUtils.isEmpty(agentBillId)) {
            HeepayPlugin.pay(this, paramStr);
        } else {
            SVProgressHUD.showErrorWithStatus(TopUpActivity.this, "系统异常");
        }
        LogUtils.i("paramStr" + paramStr);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only this result code starts a result query, and a status-less HUD is shown while it
        // runs.
        if (resultCode == 0x1020) {
            SVProgressHUD.showWithStatus(TopUpActivity.this, null);
            getReturnPayData();
        }
    }

    /**
     * 充值后返回参数
     */
    private void getReturnPayData() {
        // Resetting pp here stops the next onResume from repeating this query for a WebViewPay
        // payment.
        pp = 0;
        mapreturn.clear();
        mapreturn.put("token", ConfigUtils.get("token"));
        mapreturn.put("phoneType", CacheUtils.get("phoneType"));
        mapreturn.put("type", 1);
        // Uses the outTradeNo saved in paycallBack, so the query refers to the order most recently
        // created.
        mapreturn.put("outTradeNo", ConfigUtils.get("outTradeNo"));
        String returnmap = JsonUtils.parseMapToJson(mapreturn);
        // Unlike payNow, this encodes with android.util.Base64.DEFAULT, which inserts line breaks
        // in long output, and posts to the returnUrl taken from the channel in payNow.
        String strBase64 = new String(Base64.encode(returnmap.getBytes(), Base64.DEFAULT));
        HttpHelper.postStr(returnUrl, strBase64, returnCallBack);
    }

    /**
     * 请求充值结果
     */
    private RequestListener returnCallBack = new RequestListener() {

        @Override
        public void onResponse(String response) {
            // Here error_no sits inside the decoded data, not at the top level as in the other
            // replies.
            String data = JsonUtils.getFieldValue(response, "data");
            String result = new String(Base64.decode(data, Base64.DEFAULT));
            LogUtils.i("充值结果" + result);
            String error_no = JsonUtils.getFieldValue(result, "error_no");
            if ("1".equals(error_no)) {
                SVProgressHUD.showSuccessWithStatus(TopUpActivity.this, "支付成功");
            }
            // "2" repeats the query at once, with no delay, while cz is below 5: cz goes 0 to 5
            // over five repeats, and the sixth "2" shows the cancel message. Codes other than "1"
            // and "2" show nothing.
            if ("2".equals(error_no)) {
                if (cz < 5) {
                    cz++;
                    getReturnPayData();
                } else {
                    SVProgressHUD.showInfoWithStatus(TopUpActivity.this, "取消充值");
                }
            }
        }

        @Override
        public void onError(Request request, Exception e) {
            // A failed query only dismisses the HUD if it is showing, such as the one from
            // onActivityResult.
            if (SVProgressHUD.isShowing(TopUpActivity.this)) {
                SVProgressHUD.dismiss(TopUpActivity.this);
            }
        }
    };

    /**
     * 关闭软键盘
     */
    private void closeInputSoft() {
        InputMethodManager imm = (InputMethodManager) UIUtils.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the custom field's window token, so the keyboard hides even when the field does not
        // have focus.
        imm.hideSoftInputFromWindow(et_other.getWindowToken(), 0); // 强制隐藏键盘
    }


    @Override
    protected void onResume() {
        super.onResume();
        wxdata = CacheUtils.get("WX");
        closeSoft();
        // Rechecks the first preset. If another preset or the custom field was in use, this fires
        // rb_10's listener, which sets the amount back to 10 and clears the custom text.
        rb_10.setChecked(true);
        // Queries the result after returning from a WeChat payment (flag "ok") or a WebViewPay
        // page (pp == 1).
        if ("ok".equals(wxdata) || pp == 1) {
            getReturnPayData();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Clears the flag whenever the screen leaves the foreground, so only a value stored while
        // it is away triggers the next query.
        CacheUtils.remove("WX");
    }
}
