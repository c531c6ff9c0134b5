/*
 * Runs the first step of password recovery: the user enters a phone number, requests an SMS code,
 * types it in, and the server checks it before NextFindPasswordActivity opens with the phone and
 * code. Both buttons go through processClick, which rereads both inputs first, so the phone and
 * gainCode fields hold what was on screen at the last click. A Handler-driven countdown starting
 * at time = 120 keeps the get-code label disabled between requests. A failed request, the end of
 * the countdown and onStop all reset it the same way.
 */
package com.fenledex.shdb.activity;

import android.content.Intent;
import android.os.Handler;
import android.view.KeyEvent;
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
import com.fenledex.shdb.util.JsonUtils;
import com.fenledex.shdb.util.VerificationUtil;
import com.squareup.okhttp.Request;

import java.util.HashMap;
import java.util.Map;

public class FindPasswordActivity extends BaseActivity {

	private TextView title_middle;// 头
	private View back;
	// 获取验证码
	private EditText tv_fp_phone;// 手机号
	private TextView tv_fp_gain_code;// 获取验证码
	private EditText tv_fp_block_name;// 验证码
	private Button bt_fp_next;// 下一步

	private String phone;// 手机号
	private String gainCode;
	private Map<Object, Object> fpMap = new HashMap<>();

	@Override
	protected int getLayoutId() {
		return R.layout.activity_find_password;
	}

	@Override
	protected void initView() {
		title_middle = (TextView) findViewById(R.id.title_middle);
		tv_fp_block_name = (EditText) findViewById(R.id.tv_fp_block_name);
		tv_fp_gain_code = (TextView) findViewById(R.id.tv_fp_gain_code);
		tv_fp_phone = (EditText) findViewById(R.id.tv_fp_phone);
		bt_fp_next = (Button) findViewById(R.id.bt_fp_next);
		
		title_middle.setText("找回密码1/2");
		back = findViewById(R.id.back);
		back.setVisibility(View.VISIBLE);
	}

	@Override
	protected void initData() {
		
		back.setOnClickListener(this);
		bt_fp_next.setOnClickListener(this);
		tv_fp_gain_code.setOnClickListener(this);
	}

	@Override
	protected void processClick(View v) {
		
		// Read before the switch so the callbacks can use these values later, even after the
		// inputs are cleared.
		phone = tv_fp_phone.getText().toString().trim();
		gainCode = tv_fp_block_name.getText().toString().trim();

		super.processClick(v);
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.tv_fp_gain_code:
			// Disabled at once to block double taps. It is enabled again right away only if the
			// phone check fails; otherwise a failed request or the end of the countdown enables it
			// later.
			tv_fp_gain_code.setEnabled(false);
			HideKeyboard(tv_fp_gain_code);
			if (!VerificationUtil.isPhone(phone)) {
				tv_fp_gain_code.setEnabled(true);
				showPhoneErr();
			} else {
				fpMap.clear();
				fpMap.put("phone", phone);
				fpMap.put("phoneType", CacheUtils.get("phoneType"));
				HttpHelper.postString("https://api.app.example/app/v1/login/getSn",
						fpMap, fpCallBack);
				// The first countdown tick comes after 2 seconds; after that the runnable
				// reschedules itself every second.
				handler.postDelayed(runnable, 2000);// 2秒
			}
			break;
		case R.id.bt_fp_next:
			HideKeyboard(bt_fp_next);
			if (!VerificationUtil.isPhone(phone)) {
				showPhoneErr();
			} else if (!VerificationUtil.isGainCode(gainCode)) {
				showCodeErr();
			} else {
				fpMap.clear();
				fpMap.put("phone", phone);
				fpMap.put("sn", gainCode);
				fpMap.put("phoneType", CacheUtils.get("phoneType"));
				HttpHelper.postString("https://api.app.example/app/v1/login/checkSn",
						fpMap, checkCodeCallBack);
			}
			break;
		}
	}

	/** 获取验证码请求网络 **/
	private RequestListener fpCallBack = new RequestListener() {
		@Override
		public void onResponse(String result) {

			String code = JsonUtils.getFieldValue(result, "error_no");
			if (code.equals("0")) {
				SVProgressHUD.showSuccessWithStatus(FindPasswordActivity.this,
						"获取验证码成功！");
			} else {
				String message = JsonUtils.getFieldValue(result,
						"error_info");
				tv_fp_gain_code.setText("获取验证码");
				// Cancels the countdown whether it is still waiting for its first tick or already
				// running, and restores the label and the 120-second start value.
				handler.removeCallbacks(runnable);
				tv_fp_gain_code.setEnabled(true);
				time = 120;
				showCodeErr(message);
			}
		}

		@Override
		public void onError(Request request, Exception e) {
			tv_fp_gain_code.setText("获取验证码");
			handler.removeCallbacks(runnable);
			tv_fp_gain_code.setEnabled(true);
			time = 120;
			showCodeErr("网络连接失败！");
		}
	};
	/**
	 * 将验证码输入框里的号码传输服务器,判断验证码是否正确
	 **/
	private RequestListener checkCodeCallBack = new RequestListener() {
		@Override
		public void onResponse(String result) {

			String code = JsonUtils.getFieldValue(result, "error_no");
			if (code.equals("0")) {
				SVProgressHUD.showSuccessWithStatus(FindPasswordActivity.this,
						"验证码输入成功");
				// 输入成功，去输入修改密码界面
				tv_fp_block_name.setText("");// 刷新
				tv_fp_phone.setText("");
				Intent intent = new Intent(FindPasswordActivity.this,
						NextFindPasswordActivity.class);
				intent.putExtra("phone", phone);
				intent.putExtra("gainCode", gainCode);
				startActivity(intent);

			} else {
				String message = JsonUtils.getFieldValue(result,
						"error_info");
				showCodeErr(message);
			}
		}

		@Override
		public void onError(Request request, Exception e) {
		}
	};
	/**
	 * 获取验证码的倒计时
	 */
	Handler handler = new Handler();
	/**
	 * Seconds left in the countdown. Each tick decrements first, so starting from 120 the label
	 * shows 119 down to 1, and the next tick resets it.
	 */
	int time = 120;
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			// Queues the next tick before deciding; the else branch removes that queued tick,
			// which is what ends the loop.
			handler.postDelayed(this, 1000);// 1秒
			if (--time > 0) {
				tv_fp_gain_code.setText(time + "秒后重新获取");
				tv_fp_gain_code.setEnabled(false);
			} else {
				tv_fp_gain_code.setText("获取验证码");
				/**移除handler队列当中的runnable对象所封装的任务**/
				handler.removeCallbacks(this);
				tv_fp_gain_code.setEnabled(true);
				time = 120;
			}
		}
	};

	/**
	 * 防止runnable一直在后台
	 */
	@Override
	protected void onStop() {

		super.onStop();
		// Leaving the screen resets the countdown, so it does not keep running in the background
		// and the button is usable on return.
		tv_fp_gain_code.setText("获取验证码");
		/**移除handler队列当中的runnable对象所封装的任务**/
		handler.removeCallbacks(runnable);
		tv_fp_gain_code.setEnabled(true);
		time = 120;
	}

	/**
	 * 返回键先关闭正在显示的提示框
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only a first, non-repeated back press while the progress popup is showing is caught. It
		// dismisses the popup instead of going to the default key handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0
				&& SVProgressHUD.isShowing(this)) {
			SVProgressHUD.dismiss(this);
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

}
