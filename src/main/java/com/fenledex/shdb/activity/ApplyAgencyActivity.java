/*
 * Collects a promoter application (email, real name, phone and an optional invite code) and
 * submits it with the stored token. processClick trims the inputs and stops at the first failing
 * check. httpAA packs the values with the token and phone type into JSON, Base64-encodes it and
 * posts it. callBack closes the screen on success or shows why it failed. A click on the view with
 * id back finishes the activity through the same handler.
 */
package com.fenledex.shdb.activity;

import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bigkoo.svprogresshud.SVProgressHUD;
import com.fenledex.shdb.R;
import com.fenledex.shdb.base.BaseFragment;
import com.fenledex.shdb.cache.CacheUtils;
import com.fenledex.shdb.global.CommonActivity;
import com.fenledex.shdb.http.HttpHelper;
import com.fenledex.shdb.http.RequestListener;
import com.fenledex.shdb.util.ConfigUtils;
import com.fenledex.shdb.util.CustomRefreshStyle;
import com.fenledex.shdb.util.JsonUtils;
import com.fenledex.shdb.util.LogUtils;
import com.fenledex.shdb.util.VerificationUtil;
import com.squareup.okhttp.Request;

import java.util.HashMap;
import java.util.Map;

/**
 * 申请代理界面
 */
public class ApplyAgencyActivity extends BaseFragment {
    private TextView titleMiddle;
    private View back;
    private CommonActivity.TitleBar titleBar;
    private EditText et_aa_name;
    private EditText et_aa_code;
    private EditText et_aa_phone;
    private EditText et_aa_postbox;
    private View bt_send_apply;
    private Map<Object, Object> aaMap = new HashMap<Object, Object>();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_apply_agency;
    }

    @Override
    protected void initView() {
        //TITLE
        titleBar = mActivity.getTitleBar();
        titleMiddle = titleBar.titleMiddle;
        back = titleBar.titleBack;
        titleMiddle.setText("推广员申请");
        et_aa_name = (EditText) findViewById(R.id.et_aa_name);
        et_aa_code = (EditText) findViewById(R.id.et_aa_code);
        et_aa_phone = (EditText) findViewById(R.id.et_aa_phone);
        et_aa_postbox = (EditText) findViewById(R.id.et_aa_postbox);
        bt_send_apply = findViewById(R.id.bt_send_apply);
    }

    @Override
    protected void initData() {
        super.initData();
        // Applies CustomRefreshStyle to the host activity's shared static scroll view; the
        // resulting behaviour is set inside CustomRefreshStyle.
        new CustomRefreshStyle(CommonActivity.pull_refresh_scrollview);
        CustomRefreshStyle.refreshNullScrollView();
        // Both listeners lead to processClick, which tells the views apart by their id.
        back.setOnClickListener(this);
        bt_send_apply.setOnClickListener(this);
    }

    @Override
    protected void processClick(View v) {
        super.processClick(v);
        switch (v.getId()) {
            case R.id.back://返回
                mActivity.finish();
                break;
            case R.id.bt_send_apply://提交
                String email = et_aa_postbox.getText().toString().trim();
                String name = et_aa_name.getText().toString().trim();
                String phoneNum = et_aa_phone.getText().toString().trim();
                String code = et_aa_code.getText().toString().trim();
                String errInfo; //错误提示内容
                // Checks run in the order email, phone, name, and only the first failure is shown;
                // the email is only checked for being non-empty, not for its format.
                if (TextUtils.isEmpty(email)) {
                    errInfo = "邮箱不能为空！";
                    showCodeErr(errInfo);
                    break;
                }
                if (!VerificationUtil.isPhone(phoneNum)) {
                    errInfo = "请输入正确的手机号！";
                    showCodeErr(errInfo);
                    break;
                }
                if (TextUtils.isEmpty(name)) {
                    errInfo = "请输入正确的姓名";
                    showCodeErr(errInfo);
                    break;
                }

                // The invite code is never checked and may be sent as an empty string.
                httpAA(email, name, phoneNum, code);
                break;
        }
    }

    private void httpAA(String email, String name, String phoneNum, String code) {
        String token = ConfigUtils.get("token");
        if (VerificationUtil.isToken(token)) {
            // Cleared first because the map is a field reused across submissions.
            aaMap.clear();
            aaMap.put("token", token);                      //用户token
            aaMap.put("realName", name);                   //用户真实姓名
            aaMap.put("phone", phoneNum);               //手机号
            aaMap.put("mail", email);                      //邮箱
            aaMap.put("inviteCode", code);                  //邀请码（可以为空）
            aaMap.put("phoneType", CacheUtils.get("phoneType"));
            String strBase64;
            // The body is the map's JSON, Base64-encoded with DEFAULT flags, so it contains line
            // breaks.
            strBase64 = new String(Base64.encode(JsonUtils.parseMapToJson(aaMap).getBytes(), Base64.DEFAULT));
            HttpHelper.postStr("http://api.app.example/fenledex_snatch/v1/user/applyGeneralize", strBase64, callBack);
        } else {
            showCodeErr("登录后再试");
        }
    }

    private RequestListener callBack = new RequestListener() {

        @Override
        public void onResponse(String response) {
            String error_no = JsonUtils.getFieldValue(response, "error_no");
            LogUtils.i(response);
            // error_no 0 is success, 10017 goes to VerificationUtil.isToken with the activity, and
            // other codes show error_info.
            if (error_no.equals("0")) {
                SVProgressHUD.showSuccessWithStatus(mActivity, "申请成功!");
                // On success the stored commissionBalance is reset to an empty string before the
                // screen closes.
                ConfigUtils.put("commissionBalance", "");
                mActivity.finish();
            } else if (error_no.equals("10017")) {
                VerificationUtil.isToken(mActivity);
            } else {
                String error_info = JsonUtils.getFieldValue(response, "error_info");
                showCodeErr(error_info);
            }
        }

        @Override
        public void onError(Request request, Exception e) {

        }
    };
}
