/*
 * Second step of password recovery: the user types a new password twice, and it is sent together
 * with the phone number and code passed in as the intent extras "phone" and "gainCode". Both
 * entries must pass VerificationUtil.isPassword and be equal before any request is sent. The
 * parameters, an MD5 signature over phone, password, code and timestamp, and the phone type are
 * written as JSON, Base64-encoded and posted. On success the fields are cleared, a notice is shown
 * and the login screen replaces this one; on failure the server's error_info is shown.
 */
package com.fenledex.shdb.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.bigkoo.svprogresshud.SVProgressHUD;
import com.fenledex.shdb.R;
import com.fenledex.shdb.base.BaseActivity;
import com.fenledex.shdb.cache.CacheUtils;
import com.fenledex.shdb.http.HttpHelper;
import com.fenledex.shdb.http.RequestListener;
import com.fenledex.shdb.util.Base64Utils;
import com.fenledex.shdb.util.JsonUtils;
import com.fenledex.shdb.util.MD5Utils;
import com.fenledex.shdb.util.TimeUtil;
import com.fenledex.shdb.util.VerificationUtil;
import com.squareup.okhttp.Request;

import java.util.HashMap;
import java.util.Map;

/**
 * 找回密码第二个界面
 *
 */
public class NextFindPasswordActivity extends BaseActivity {

    private TextView title_middle;
    /**
     * The code reads this field as the repeated password, whatever its name says.
     */
    private EditText tv_fp_block_name;
    /**
     * The code reads this field as the new password, whatever its name says.
     */
    private EditText tv_fp_phone;
    private Button bt_fp_next;
    /**
     * Request parameters, cleared before each submit so values from an earlier attempt are not
     * sent again.
     */
    private Map<Object, Object> nfpMap = new HashMap<Object, Object>();
    private View back;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_next_find_password;
    }

    @Override
    protected void initView() {

        title_middle = (TextView) findViewById(R.id.title_middle);
        tv_fp_block_name = (EditText) findViewById(R.id.tv_fp_block_name);
        tv_fp_phone = (EditText) findViewById(R.id.tv_fp_phone);
        bt_fp_next = (Button) findViewById(R.id.bt_fp_next);
        title_middle.setText("找回密码" + 2 + "/" + 2);
        back = findViewById(R.id.back);
        back.setVisibility(View.VISIBLE);
    }

    @Override
    protected void initData() {
        back.setOnClickListener(this);
        bt_fp_next.setOnClickListener(this);
    }

    /**
     * 点击事件
     *
     * @param v
     */
    @Override
    protected void processClick(View v) {
        super.processClick(v);
        // Both fields are read before the switch, so this also runs on a back click.
        String password = tv_fp_phone.getText().toString().trim();
        String agPassword = tv_fp_block_name.getText().toString().trim();
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.bt_fp_next:
                //隐藏键盘
                HideKeyboard(bt_fp_next);
                boolean isPasswordValid = VerificationUtil.isPassword(password);
                if (!isPasswordValid) {
                    showPasswordErr();
                    // return and the break used below have the same effect, since nothing follows
                    // the switch.
                    return;
                }
                boolean isAgPasswordValid = VerificationUtil.isPassword(agPassword);
                if (!isAgPasswordValid) {
                    showPasswordErr();
                    break;
                }
                // The match is checked only after both entries pass the format check, so a bad
                // format always shows the format error first.
                if (!agPassword.equals(password)) {
                    showCodeErr("两次密码输入不一致！");
                    break;
                }
                //网络请求
                nfpMap.clear();
                //拿到页面传来的手机号码和验证码
                Intent intent = getIntent();
                // These extras come from the first recovery screen; if either is missing, null
                // goes into the map and becomes the text "null" inside the signature string.
                String phone = intent.getStringExtra("phone");
                String gainCode = intent.getStringExtra("gainCode");

                nfpMap.put("phone", phone);
                nfpMap.put("password", password);
                nfpMap.put("sn", gainCode);
                String time = TimeUtil.getTime();
                nfpMap.put("timeStamp",time);
                // The signature covers the same four values put in the map, joined in this order
                // with no separators; changing the order or any value changes the digest.
                String md5Str = MD5Utils.get32MD5Str(phone + password + gainCode + time);
                nfpMap.put("md5Str", md5Str);
                nfpMap.put("phoneType", CacheUtils.get("phoneType"));
                String jsonMapStr = JsonUtils.parseMapToJson(nfpMap);
                // If encoding throws, strEn stays null and the post below is still made with it.
                String strEn = null;
                try {
                    strEn = Base64Utils.base64Encode(jsonMapStr);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                HttpHelper.postStr("http://api.snatch.example/app/v1/login/findPassword", strEn, nfpCallBack);
                break;

        }
    }

    private RequestListener nfpCallBack = new RequestListener() {
        @Override
        public void onError(Request request, Exception e) {

        }

        @Override
        public void onResponse(String response) {
            String error_No = JsonUtils.getFieldValue(response, "error_no");
            // "0" means the password was changed; any other code shows the server's error_info.
            if(error_No.equals("0")){
                //成功得到返回数据
                try {
                    // Pauses the thread running this callback for 2000 ms before the success
                    // notice, and for another 120 ms after the fields are cleared.
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                SVProgressHUD.showSuccessWithStatus(NextFindPasswordActivity.this,"密码修改成功！");
                tv_fp_block_name.setText("");
                tv_fp_phone.setText("");
                try {
                    Thread.sleep(120);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // The login screen is started and this one finished, so Back does not return to
                // the recovery form.
                startActivity(new Intent(NextFindPasswordActivity.this,LoginActivity.class));
                finish();
            }else {
                String info = JsonUtils.getFieldValue(response, "error_info");
                showCodeErr(info);
            }

        }
    };
}
