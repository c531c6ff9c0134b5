/*
 * Second step of registration, hosted in CommonActivity: reads a password twice and takes the
 * phone number, code, invitation number and "code" from the host activity's intent extras. A click
 * on the finish button shows a progress notice, checks both entries with
 * VerificationUtil.isPassword and for equality, then calls httpQR. httpQR builds the parameter map
 * with an MD5 signature, Base64-encodes the JSON and posts it. In the callback, success and error
 * 10017 both go on to the shared tail that opens LoginActivity, while any other code shows
 * error_info and returns.
 */
package com.fenledex.shdb.activity;

import android.content.Intent;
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
import com.fenledex.shdb.util.JsonUtils;
import com.fenledex.shdb.util.LogUtils;
import com.fenledex.shdb.util.MD5Utils;
import com.fenledex.shdb.util.TimeUtil;
import com.fenledex.shdb.util.VerificationUtil;
import com.squareup.okhttp.Request;

import java.util.HashMap;
import java.util.Map;

/**
 * 注册第二个界面
 *
 */
public class NextQRActivity extends BaseFragment {
    private CommonActivity.TitleBar titleBar;
    private TextView titleMiddle;
    /**
     * Held as a plain View, since only its click listener is needed.
     */
    private View bt_qr_accomplish;
    private Map<Object, Object> quickRegisterMap=new HashMap<Object, Object>();
    private EditText et_qr_password;
    private EditText et_qr_ag_password;
    private EditText tv_bia_block_name;
    private EditText tv_bia_block_number;
    /**
     * Set from the intent on each click and read by httpQR, so processClick must run before
     * httpQR.
     */
    private String code;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_next_qr;
    }

    @Override
    protected void initView() {
        titleBar=mActivity.getTitleBar();
        titleMiddle= titleBar.titleMiddle;
        titleMiddle.setText("注册"+2+"/"+2);
        bt_qr_accomplish=findViewById(R.id.bt_qr_accomplish);
        et_qr_ag_password =(EditText) findViewById(R.id.et_qr_ag_password);
        et_qr_password=(EditText) findViewById(R.id.et_qr_password);
    }
    @Override
    protected void initData() {
        super.initData();
        bt_qr_accomplish.setOnClickListener(this);
    }

    @Override
    protected void processClick(View v) {
        super.processClick(v);
        // Extras are read from the host activity's intent on every click, not once at start.
        Intent intent = getActivity().getIntent();
        String phoneNumber = intent.getStringExtra("phoneNumber");
        String gainCode = intent.getStringExtra("gainCode");
        String blockNumber = intent.getStringExtra("blockNumber");
        code = intent.getStringExtra("code");
        String password = et_qr_password.getText().toString().trim();
        String agPassword = et_qr_ag_password.getText().toString().trim();

        switch (v.getId()){
            case R.id.bt_qr_accomplish:
                // The progress notice is shown before validation, so it is already visible when a
                // format or match error is reported.
                SVProgressHUD.showWithStatus(mActivity,"注册中‥‥");
                boolean isPasswordValid = VerificationUtil.isPassword(password);
                if (!isPasswordValid) {
                    showCodeErr("密码输入格式有误！");
                    break;
                }
                boolean isAgPasswordValid = VerificationUtil.isPassword(agPassword);
                if (!isAgPasswordValid) {
                    showCodeErr("密码输入格式有误！");
                    break;
                }
                if (!agPassword.equals(password)) {
                    showCodeErr("两次密码输入不一致！");
                    break;
                }
                // Reached only when both entries are valid and equal.
                httpQR(phoneNumber, gainCode, password, blockNumber);
                break;
        }
    }

    private void httpQR(String phoneNumber, String gainCode, String password, String blockNumber) {
        quickRegisterMap.clear();
        quickRegisterMap.put("code",code);
        quickRegisterMap.put("phone",phoneNumber);
        quickRegisterMap.put("password",password);
        quickRegisterMap.put("sn",gainCode);
        String time = TimeUtil.getTime();
        quickRegisterMap.put("timeStamp",time);
        quickRegisterMap.put("phoneType",CacheUtils.get("phoneType"));
        // The signature joins phone, password, code and timestamp in this order with no
        // separators; the invitation code and "code" are sent but not signed.
        String s = phoneNumber + password + gainCode + time;
        String md5 = MD5Utils.get32MD5Str(s);
        quickRegisterMap.put("md5Str",md5);
        // The invitation code comes from the "blockNumber" extra.
        quickRegisterMap.put("invitationCode",blockNumber);
        LogUtils.i("-----"+code);
        String json = JsonUtils.parseMapToJson(quickRegisterMap);
        // android.util.Base64 with DEFAULT flags wraps its output with line breaks, and getBytes
        // uses the platform default charset.
        String s1 = new String(Base64.encode(json.getBytes(),Base64.DEFAULT));
        HttpHelper.postStr("http://api.snatch.example/app/v1/register/register", s1, callBack);
    }
    RequestListener callBack = new RequestListener() {

        @Override
        public void onError(Request request, Exception e) {
            // Network failures only show a message; the progress notice and the input are left as
            // they are.
            showCodeErr("网络连接失败！");
        }

        @Override
        public void onResponse(String response) {
            LogUtils.i(response);
            String error_no = JsonUtils.getFieldValue(response, "error_no");
            // On success, the notice is shown, the thread pauses 120 ms and the host is finished,
            // then control falls through to the shared tail below.
            if(error_no.equals("0")){
                SVProgressHUD.showSuccessWithStatus(mActivity,"恭喜，注册成功！");
                try {
                    Thread.sleep(120);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                mActivity.finish();
            }else if (error_no.equals("10017")){
                VerificationUtil.isToken(mActivity);
            }else {
                String info = JsonUtils.getFieldValue(response, "error_info");
                showCodeErr(info);
                return;// 留在本页，保留输入
            }
            // Runs only for codes "0" and "10017": it dismisses the progress notice, opens
            // LoginActivity and finishes the host activity.
            SVProgressHUD.dismiss(mActivity);
            startActivity(new Intent(mActivity, LoginActivity.class));
            mActivity.finish();
        }
    };
}
