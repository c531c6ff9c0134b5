/*
 * Lets a user with a stored token change their password. A click on the modify button reads the
 * three fields, checks their format and that the two new entries match. modificationPass then
 * builds a request signed with an MD5 string, turns it into JSON, Base64-encodes it and posts it.
 * amCallBack sends the user to LoginActivity on success, passes code 10017 to VerificationUtil, or
 * shows the server's error text.
 */
package com.fenledex.shdb.activity;

import android.content.Intent;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.bigkoo.svprogresshud.SVProgressHUD;
import com.fenledex.shdb.R;
import com.fenledex.shdb.base.BaseFragment;
import com.fenledex.shdb.cache.CacheUtils;
import com.fenledex.shdb.global.CommonActivity;
import com.fenledex.shdb.http.HttpHelper;
import com.fenledex.shdb.http.RequestListener;
import com.fenledex.shdb.util.ConfigUtils;
import com.fenledex.shdb.util.JsonUtils;
import com.fenledex.shdb.util.LogUtils;
import com.fenledex.shdb.util.MD5Utils;
import com.fenledex.shdb.util.TimeUtil;
import com.fenledex.shdb.util.VerificationUtil;
import com.squareup.okhttp.Request;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 账户管理界面
 * */
public class AccountManageActivity extends BaseFragment {
	private Button btn_account_manage_modification;
	private EditText et_account_manage_old_pass;
	private EditText et_account_manage_new_pass;
	private EditText et_account_manage_repetition_pass;
	private Map<Object,Object> amMap = new HashMap<Object,Object>();

	@Override
	protected int getLayoutId() {
		return R.layout.account_manage_activity;
	}

	@Override
	protected void initView() {
		//TITLE
		CommonActivity.TitleBar titleBar = mActivity.getTitleBar();
		titleBar.titleMiddle.setText("修改密码");

		btn_account_manage_modification = (Button) findViewById(R.id.btn_account_manage_modification);
		et_account_manage_old_pass = (EditText) findViewById(R.id.et_account_manage_old_pass);
		et_account_manage_new_pass = (EditText) findViewById(R.id.et_account_manage_new_pass);
		et_account_manage_repetition_pass = (EditText) findViewById(R.id.et_account_manage_repetition_pass);
	}

	@Override
	protected void initData() {
		super.initData();
		btn_account_manage_modification.setOnClickListener(this);
	}

	@Override
	protected void processClick(View v) {
		super.processClick(v);
		String repetitionPass = et_account_manage_repetition_pass.getText().toString();
		String newPass = et_account_manage_new_pass.getText().toString();
		// Only the old password is trimmed; the new and repeated passwords are compared and sent
		// exactly as typed, spaces included.
		String oldPass = et_account_manage_old_pass.getText().toString().trim();

		switch (v.getId()) {
		case R.id.btn_account_manage_modification:
			HideKeyboard(btn_account_manage_modification);
			// All three entries must pass isPassword before the match check runs, so a bad format
			// shows the format message even when the entries also differ.
			if(VerificationUtil.isPassword(oldPass)&&VerificationUtil.isPassword(newPass)&&VerificationUtil.isPassword(repetitionPass)){
				if(!repetitionPass.equals(newPass)){
					showCodeErr("两次输入密码不一致！");
					break;
				}
				modificationPass(newPass,oldPass);
			}else{
				showCodeErr("密码输入格式有误！");
			}
			break;
		}
	}

	private RequestListener amCallBack = new RequestListener() {
		@Override
		public void onResponse(String response){
			LogUtils.i(response);
			String error_no = JsonUtils.getFieldValue(response,"error_no");
			// error_no 0 means success, 10017 is passed to VerificationUtil.isToken with the
			// activity, and any other code shows error_info.
			if(error_no.equals("0")){
				SVProgressHUD.showSuccessWithStatus(mActivity,"密码修改成功！");
				try {
					Thread.sleep(120);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// After success the login screen opens and this screen closes, so the next login
				// uses the new password.
				startActivity(new Intent(mActivity, LoginActivity.class));
				mActivity.finish();
			}else if (error_no.equals("10017")){
				VerificationUtil.isToken(mActivity);
			}else{
				String error_info = JsonUtils.getFieldValue(response,"error_info");
				showCodeErr(error_info);
			}
		}

		@Override
		public void onError(Request request, Exception e) {

		}
	};

	private void modificationPass(String newPass, String oldPass) {
		// The map is a reused field, so clearing it keeps values from an earlier attempt out of
		// this request.
		amMap.clear();
		String token = ConfigUtils.get("token");
		// When the token fails this check, nothing is sent and no message is shown.
		if(VerificationUtil.isToken(token)){
			amMap.put("token",token);
			amMap.put("oldPassword",oldPass);
			amMap.put("newPassword",newPass);
			String time = TimeUtil.getTime();
			amMap.put("timeStamp",time);
			// The signature is the 32-character MD5 of old password, new password and timestamp
			// joined in that order; for example, old "abc123", new "xyz789" and time T hash
			// "abc123xyz789T".
			amMap.put("md5Str",MD5Utils.get32MD5Str(oldPass+newPass+time));
			amMap.put("phoneType",CacheUtils.get("phoneType"));
			String strBase64;

			// Base64 with DEFAULT flags wraps long output into lines and ends with a newline, and
			// that encoded string is what postStr receives.
			strBase64 = new String(Base64.encode(JsonUtils.parseMapToJson(amMap).getBytes(),Base64.DEFAULT));
			HttpHelper.postStr("http://api.app.example/fenledex_snatch/v1/user/updatePassword", strBase64, amCallBack);
		}
	}

	/**
	 * Accepts only 6 to 20 ASCII digits: "123456" matches, while "12345" and "abc123" do not.
	 */
	public static boolean IsPasswLength (String number) {
		String regex = "^\\d{6,20}$";
		Pattern p = Pattern.compile(regex);
		Matcher m = p.matcher(number);
		return m.matches();
	}
}
