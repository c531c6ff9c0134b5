/*
 * Shows the user's commission balance and lets them either withdraw it to a bank card or move part
 * of it into their account balance (the "充值" tab), switching between the two forms with the tab
 * labels. The balance string is read once from ConfigUtils in initData and every entered amount is
 * checked against it before a request is built. Both requests fill the shared biaMap, serialise it
 * to JSON, Base64-encode it and post the result as a string body. A single listener handles both
 * replies, clearing the stored balance after a success.
 */
package com.fenledex.shdb.activity;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bigkoo.svprogresshud.SVProgressHUD;
import com.fenledex.shdb.R;
import com.fenledex.shdb.base.BaseActivity;
import com.fenledex.shdb.cache.CacheUtils;
import com.fenledex.shdb.http.HttpHelper;
import com.fenledex.shdb.http.RequestListener;
import com.fenledex.shdb.ui.view.SelectBankPopupWindow;
import com.fenledex.shdb.util.ConfigUtils;
import com.fenledex.shdb.util.JsonUtils;
import com.fenledex.shdb.util.LogUtils;
import com.fenledex.shdb.util.VerificationUtil;
import com.squareup.okhttp.Request;

import java.util.HashMap;
import java.util.Map;

/** 余额提现
 * */
public class BIActivity extends BaseActivity {
    /**
     * tv_withdraw and tv_pay act as tab headers; tv_bia_money and tv_bia_withdraw_money show the
     * balance above the recharge and withdrawal forms respectively.
     */
    private TextView title_middle, tv_withdraw, tv_pay, tv_bia_money,
            tv_bia_withdraw_money;
    private View back;
    private ArrayAdapter<String> arr_adapter;
    /**
     * Inputs for both forms; only et_pay_money belongs to the recharge form, the rest feed the
     * withdrawal request.
     */
    private EditText et_pay_money, et_withdraw_money, et_withdraw_bank_name,
            et_withdraw_name, et_withdraw_block_name, et_withdraw_block_number,
            et_withdraw_phone;
    private SelectBankPopupWindow menuWindow;
    private LinearLayout ll_pay, ll_withdraw;
    /**
     * Raw balance string from ConfigUtils; an empty string is treated as zero everywhere it is
     * used.
     */
    private String commissionbalance;
    private Button bt_send_withdraw, bt_send_pay;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_bia;
    }

    protected void initView() {
        title_middle = (TextView) findViewById(R.id.title_middle);
        tv_withdraw = (TextView) findViewById(R.id.tv_withdraw);
        tv_pay = (TextView) findViewById(R.id.tv_pay);
        tv_bia_money = (TextView) findViewById(R.id.tv_bia_money);
        tv_bia_withdraw_money = (TextView) findViewById(R.id.tv_bia_withdraw_money);
        bt_send_withdraw = (Button) findViewById(R.id.bt_send_withdraw);
        bt_send_pay = (Button) findViewById(R.id.bt_send_pay);
        et_pay_money = (EditText) findViewById(R.id.et_pay_money);
        et_withdraw_money = (EditText) findViewById(R.id.et_withdraw_money);
        et_withdraw_bank_name = (EditText) findViewById(R.id.et_withdraw_bank_name);
        et_withdraw_name = (EditText) findViewById(R.id.et_withdraw_name);
        et_withdraw_block_name = (EditText) findViewById(R.id.et_withdraw_block_name);
        et_withdraw_block_number = (EditText) findViewById(R.id.et_withdraw_block_number);
        et_withdraw_phone = (EditText) findViewById(R.id.et_withdraw_phone);
        title_middle.setText("立即提现");
        back = findViewById(R.id.back);
        back.setVisibility(View.VISIBLE);
        ll_pay = (LinearLayout) findViewById(R.id.ll_pay);
        ll_withdraw = (LinearLayout) findViewById(R.id.ll_withdraw);
    }

    protected void initData() {
        // Read once per initData, so the limit used by the checks below does not change while the
        // screen is open, even after a successful request.
        commissionbalance = ConfigUtils.get("commissionBalance");
        // An empty stored balance is shown as 0, e.g. "" gives "佣金：0元…".
        tv_bia_money.setText("佣金："
                + (commissionbalance.length() == 0 ? 0 : commissionbalance)
                + "元，充值最低1元起");
        tv_bia_withdraw_money.setText("佣金："
                + (commissionbalance.length() == 0 ? 0 : commissionbalance)
                + "元，提现最低10元起");
        // Every listener points to this activity, so all clicks arrive in processClick.
        back.setOnClickListener(this);
        tv_withdraw.setOnClickListener(this);
        tv_pay.setOnClickListener(this);
        bt_send_withdraw.setOnClickListener(this);
        bt_send_pay.setOnClickListener(this);
    }

    @Override
    protected void processClick(View v) {
        super.processClick(v);
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            // The selected tab gets red, size 15 text and its form is shown; the other gets gray,
            // size 14 and its form is hidden with GONE so it takes no space.
            case R.id.tv_withdraw:
                tv_withdraw.setTextColor(getResources().getColor(R.color.red));
                tv_pay.setTextColor(getResources().getColor(R.color.text_gray3));
                tv_withdraw.setTextSize(15);
                tv_pay.setTextSize(14);
                ll_withdraw.setVisibility(View.VISIBLE);
                ll_pay.setVisibility(View.GONE);
                break;
            case R.id.tv_pay:
                tv_pay.setTextColor(getResources().getColor(R.color.red));
                tv_withdraw.setTextColor(getResources()
                        .getColor(R.color.text_gray3));
                tv_pay.setTextSize(15);
                tv_withdraw.setTextSize(14);
                ll_withdraw.setVisibility(View.GONE);
                ll_pay.setVisibility(View.VISIBLE);
                break;
            // The amount is trimmed before the empty check, so input made only of spaces counts as
            // empty.
            case R.id.bt_send_pay:
                String payMoney = et_pay_money.getText().toString().trim();
                if (TextUtils.isEmpty(payMoney)) {
                    showCodeErr("充值金额不能为空");
                    return;
                }
                // Whole-number comparison against the stored balance: with balance "30", entering
                // "50" is rejected and "20" goes on; with an empty balance (read as 0) every
                // positive amount is rejected.
                if (Integer.parseInt(payMoney) > Integer
                        .parseInt(commissionbalance.length() == 0 ? "0" : commissionbalance)) {
                    showCodeErr("提现金额不能大于佣金！");
                    return;
                }
                // 充值
                httpBia(Integer.parseInt(payMoney));
                break;
            case R.id.bt_send_withdraw:
                // Unlike the recharge amount, these fields are not trimmed, so surrounding spaces
                // are sent as typed.
                String withdrawMoney = et_withdraw_money.getText().toString();
                String bankSubbranch = et_withdraw_name.getText().toString();
                String phone = et_withdraw_phone.getText().toString();
                String bankNo = et_withdraw_block_number.getText().toString();
                String bankUser = et_withdraw_block_name.getText().toString();
                String bankName = et_withdraw_bank_name.getText().toString();
                // 判断手机号是否正确
                if (!VerificationUtil.isPhone(phone)) {
                    showCodeErr("请输入正确的手机号码！");
                    return;
                }
                if (TextUtils.isEmpty(withdrawMoney)) {
                    showCodeErr("提现金额不能为空！");
                    return;
                }
                // Same balance limit as the recharge form, applied before the bank fields are
                // checked.
                if (Integer.parseInt(withdrawMoney) > Integer
                        .parseInt(commissionbalance.length() == 0 ? "0" : commissionbalance)) {
                    showCodeErr("提现金额不能大于佣金！");
                    return;
                }
                if (TextUtils.isEmpty(bankName)) {
                    showCodeErr("银行名称不能为空！");
                    return;
                }
                if (TextUtils.isEmpty(bankSubbranch)) {
                    showCodeErr("开户行名称不能为空！");
                    return;
                }
                if (TextUtils.isEmpty(bankUser)) {
                    showCodeErr("持卡人姓名不能为空！");
                    return;
                }
                if (TextUtils.isEmpty(bankNo)) {
                    showCodeErr("卡号不能为空！");
                    return;
                }
                if (TextUtils.isEmpty(phone)) {
                    showCodeErr("姓名不能为空！");
                    return;
                }
                // Reached only when every check above passed; the order of checks decides which
                // single message the user sees.
                httpBiaWithdraw(Integer.parseInt(withdrawMoney), bankSubbranch,
                        phone, bankNo, bankUser, bankName);
                break;
        }
    }

    /**
     * Reused by both requests; each one clears it first so keys from a withdrawal (bank details,
     * phone) are never sent with a recharge.
     */
    private Map<Object, Object> biaMap = new HashMap<Object, Object>();

    private void httpBiaWithdraw(int money, String bankSubbranch,
                                 String phone, String bankNo, String bankUser, String bankName) {
        String token = ConfigUtils.get("token");
        // The token only has to be longer than 20 characters here, whereas the recharge path asks
        // VerificationUtil.isToken.
        if (token.length() > 20) {
            biaMap.clear();
            biaMap.put("token", token);
            biaMap.put("money", money);
            biaMap.put("bankName", bankName);
            biaMap.put("bankNo", bankNo);
            biaMap.put("bankSubbranch", bankSubbranch);
            biaMap.put("bankUser", bankUser);
            biaMap.put("phone", phone);
            // phoneType comes from CacheUtils, not ConfigUtils like the token and balance.
            biaMap.put("phoneType", CacheUtils.get("phoneType"));
            String json = JsonUtils.parseMapToJson(biaMap);
            // The JSON is Base64-encoded with Android's DEFAULT flags and that text is posted as
            // the body instead of form fields.
            String strBase64 = new String(Base64.encode(json.getBytes(), Base64.DEFAULT));
            HttpHelper.postStr("https://api.example/fenledex_snatch/v1/user/applyMentionAdd", strBase64, callBack);
        } else {
            showCodeErr("登录后再试");
        }
    }

    /**
     * Sends only token, amount and phoneType; the server endpoint decides where the amount goes.
     */
    private void httpBia(int money) {
        String token = ConfigUtils.get("token");
        if (VerificationUtil.isToken(token)) {
            biaMap.clear();
            biaMap.put("token", token);
            biaMap.put("money", money);
            biaMap.put("phoneType", CacheUtils.get("phoneType"));
            String json = JsonUtils.parseMapToJson(biaMap);
            String strBase64 = new String(Base64.encode(json.getBytes(), Base64.DEFAULT));
            HttpHelper.postStr("https://api.example/fenledex_snatch/v1/user/applyMentionAddToUser", strBase64, callBack);
        } else {
            showCodeErr("登录后再试");
        }
    }

    /**
     * Shared by both requests, so it cannot tell which form was submitted and treats success the
     * same way for both.
     */
    private RequestListener callBack = new RequestListener() {

        @SuppressLint("ResourceAsColor")
        @Override
        public void onResponse(String response) {
            // error_no is compared as a string: "0" means success and "10017" is handed to
            // VerificationUtil with this activity; any other code shows the server's error_info.
            String error_no = JsonUtils.getFieldValue(response, "error_no");
            LogUtils.i(response);
            if (error_no.equals("0")) {
                SVProgressHUD.showSuccessWithStatus(BIActivity.this, "申请成功!");
                // After a success the stored balance is emptied and both labels are blanked, so
                // the next time this screen opens the balance reads as 0 until it is stored again.
                ConfigUtils.put("commissionBalance", "");
                tv_bia_money.setText("  ");
                tv_bia_withdraw_money.setText(" ");
            } else if (error_no.equals("10017")) {
                VerificationUtil.isToken(BIActivity.this);
            } else {
                String error_info = JsonUtils
                        .getFieldValue(response, "error_info");
                showCodeErr(error_info);
            }
        }

        @Override
        public void onError(Request request, Exception e) {
        }
    };

}
