/*
 * Feedback form with two text fields and a submit button. On submit it checks that at least one
 * field is filled and the second is at most 800 characters, then checks the stored token. It then
 * sends both texts as one Base64-encoded JSON body. The callback shows success or a server
 * message, and hands one error code to VerificationUtil. It extends plain Activity and wires its
 * own clicks in initView.
 */
package com.fenledex.shdb.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.bigkoo.svprogresshud.SVProgressHUD;
import com.fenledex.shdb.R;
import com.fenledex.shdb.cache.CacheUtils;
import com.fenledex.shdb.http.HttpHelper;
import com.fenledex.shdb.http.RequestListener;
import com.fenledex.shdb.util.ConfigUtils;
import com.fenledex.shdb.util.JsonUtils;
import com.fenledex.shdb.util.LogUtils;
import com.fenledex.shdb.util.VerificationUtil;
import com.squareup.okhttp.Request;

import java.util.HashMap;
import java.util.Map;

/**
 * 个人中心，帮助，建议提交
 */
public class MySuggestActivity extends Activity implements
		android.view.View.OnClickListener {

	private EditText et_suggest;
	private EditText et_suggest_content;
	private Button bt_sugest_submit;
	private RelativeLayout back;
	/**
	 * Request body fields, cleared before each submit so earlier values do not carry over.
	 */
	private Map<Object, Object> suggestMap = new HashMap<Object, Object>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_suggest);
		initView();
	}

	protected void initView() {
		back = (RelativeLayout) findViewById(R.id.back);
		et_suggest = (EditText) findViewById(R.id.et_suggest);
		et_suggest_content = (EditText) findViewById(R.id.et_suggest_content);
		bt_sugest_submit = (Button) findViewById(R.id.bt_sugest_submit);
		back.setOnClickListener(this);
		bt_sugest_submit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Both fields are read on every click, the back button included.
		String suggestContent = et_suggest.getText().toString();
		String suggestStr = et_suggest_content.getText().toString();
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.bt_sugest_submit:
			// Rejects the submit only when both fields are empty; one filled field is enough.
			if (TextUtils.isEmpty(suggestContent)
					&& TextUtils.isEmpty(suggestStr)) {
				showCodeErr("请选填其中一项！");
				return;
			}
			// The limit applies only to et_suggest_content and counts UTF-16 chars, so 801 chars
			// is rejected.
			if (suggestStr.length() > 800) {
				showCodeErr("不能超过800字!");
				break;
			}
			String token = ConfigUtils.get("token");
			// Without a token accepted by VerificationUtil, a login prompt is shown and no request
			// is sent.
			if (VerificationUtil.isToken(token)) {
				// The progress HUD shown here is replaced by the success or error status in the
				// callback, and onError dismisses it.
				SVProgressHUD.showWithStatus(MySuggestActivity.this, null);
				suggestMap.clear();
				suggestMap.put("token", token);
				// The two texts are joined with no separator, so "A" and "B" are sent as "AB".
				suggestMap.put("postText", suggestContent + suggestStr);
				suggestMap.put("phoneType", CacheUtils.get("phoneType"));
				LogUtils.i(suggestContent + "+++++++++++" + suggestStr);
				// The map becomes JSON, then bytes in the platform default charset, then
				// Base64.DEFAULT text, which includes line breaks.
				String strBase64 = new String(Base64.encode(JsonUtils
						.parseMapToJson(suggestMap).getBytes(),Base64.DEFAULT));
				HttpHelper.postStr("http://api.example/snatch/v1/help/suggestionAdd", strBase64, suggestCallBack);
			} else {
				showCodeErr("请登录后再试！");
			}
			break;
		}
	}

	private RequestListener suggestCallBack = new RequestListener() {
		@Override
		public void onResponse(String response) {
			LogUtils.i(response);
			String error_no = JsonUtils.getFieldValue(response, "error_no");
			// Error code "0" means success.
			if (error_no.equals("0")) {
				SVProgressHUD.showSuccessWithStatus(MySuggestActivity.this,
						"建议提交成功");
			} else if (error_no.equals("10017")) {
				// Code 10017 is passed to the Activity overload of VerificationUtil.isToken
				// instead of showing error_info.
				VerificationUtil.isToken(MySuggestActivity.this);
			} else {
				String error_info = JsonUtils.getFieldValue(response,
						"error_info");
				showCodeErr(error_info);
			}
		}

		@Override
		public void onError(Request request, Exception e) {
			SVProgressHUD.dismiss(MySuggestActivity.this);
		}
	};

	/**
	 * Shows the message in an error HUD with the GradientCancel mask.
	 */
	protected void showCodeErr(String str) {
		SVProgressHUD.showErrorWithStatus(this, str,
				SVProgressHUD.SVProgressHUDMaskType.GradientCancel);
	}
}
