/*
 * Collects a phone number, a code and a block number as the first step of registration. Tapping
 * the code link posts the phone number and the cached phone type to the server and keeps the code
 * from a successful reply in the code field. Two seconds after that tap, a countdown starts that
 * ticks once per second and disables the link until it reaches zero. Tapping the finish button
 * checks the phone number and the typed code, then sends phone number, typed code, server code and
 * block number as extras to NextQRActivity. A network failure or an error reply puts the link and
 * the countdown back to their starting state.
 */
package com.fenledex.shdb.activity;

import android.content.Intent;
import android.os.Handler;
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
import com.fenledex.shdb.util.LogUtils;
import com.fenledex.shdb.util.UIUtils;
import com.fenledex.shdb.util.VerificationUtil;
import com.squareup.okhttp.Request;

import java.util.HashMap;
import java.util.Map;

public class QuickRegisterActivity extends BaseActivity {
	/**
	 * Request body for the code request; it is cleared before each use so no key from an earlier
	 * request is carried over.
	 */
	private Map<Object, Object> quickRegisterMap=new HashMap<Object, Object>();
	private EditText et_qr_ag_password;
	private EditText et_qr_password;
	private Button bt_qr_accomplish;
	private TextView title_middle;
	private EditText tv_qr_phone;
	private EditText tv_bia_block_number;
	private EditText tv_bia_block_name;
	private View back;
	private TextView tv_qr_gain_code;
	Handler handler = new Handler();
	/**
	 * Code taken from the server's reply; it stays null until a request succeeds and is forwarded
	 * as is with the other extras.
	 */
	private String code;
	private String blockNumber;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_quick_register;
	}

	@Override
	protected void initView() {
		tv_qr_gain_code = (TextView) findViewById(R.id.tv_qr_gain_code);
		tv_qr_phone = (EditText) findViewById(R.id.tv_qr_phone);
		et_qr_ag_password = (EditText) findViewById(R.id.et_qr_ag_password);
		tv_bia_block_number = (EditText) findViewById(R.id.tv_bia_block_number);
		tv_bia_block_name = (EditText) findViewById(R.id.tv_bia_block_name);
		et_qr_password = (EditText) findViewById(R.id.et_qr_password);
		bt_qr_accomplish = (Button) findViewById(R.id.bt_qr_accomplish);

		title_middle = (TextView) findViewById(R.id.title_middle);
		title_middle.setText("注册1/2");

		back = findViewById(R.id.back);
		back.setVisibility(View.VISIBLE);
	}

	@Override
	protected void initData() {
		ShowKeyboard(tv_qr_phone);
		back.setOnClickListener(this);
		bt_qr_accomplish.setOnClickListener(this);
		tv_qr_gain_code.setOnClickListener(this);
	}

	@Override
	protected void processClick(View v) {
		super.processClick(v);
		String phoneNumber = tv_qr_phone.getText().toString().trim();
		// The code the user typed is read from the field with id tv_bia_block_name.
		String gainCode = tv_bia_block_name.getText().toString().trim();
		String blockNumber = tv_bia_block_number.getText().toString().trim();
		HideKeyboard(v);

		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.bt_qr_accomplish:
			// The phone number is checked before the code, so a bad number shows only the phone
			// error even when the code is also wrong.
			if (!VerificationUtil.isPhone(phoneNumber)) {
				showPhoneErr();
			} else if (!VerificationUtil.isGainCode(gainCode)) {
				showCodeErr();
			} else {
				SVProgressHUD.dismiss(this);
				Intent i = new Intent();
				i.putExtra("phoneNumber", phoneNumber);
				i.putExtra("gainCode", gainCode);
				i.putExtra("code", code);
				i.putExtra("blockNumber", blockNumber);
				UIUtils.startActivity(NextQRActivity.class,i);
			}
			break;
		case R.id.tv_qr_gain_code:
			quickRegisterMap.clear();
			if (VerificationUtil.isPhone(phoneNumber)) {
				quickRegisterMap.put("phone", phoneNumber);
				quickRegisterMap.put("phoneType", CacheUtils.get("phoneType"));
				HttpHelper.postString("http://snatch.example/fenledex_snatch/v1/register/getSn",
						quickRegisterMap,
						new RequestListener() {
							@Override
							public void onError(Request request, Exception e) {
								showCodeErr("网络连接失败！");
								tv_qr_gain_code.setText("获取验证码");
								// Cancels pending countdown ticks and restores the full 120
								// seconds so the next tap starts over.
								handler.removeCallbacks(runnable);
								tv_qr_gain_code.setEnabled(true);
								time = 120;
							}

							@Override
							public void onResponse(String response) {
								String error_no = JsonUtils.getFieldValue(
										response, "error_no");
								LogUtils.i("-----" + error_no);
								if (error_no.equals("0")) {
									String data = JsonUtils.getFieldValue(
											response, "data");
									code = JsonUtils.getFieldValue(data, "code");
									SVProgressHUD.showSuccessWithStatus(
											QuickRegisterActivity.this,
											"获取验证码成功！");
								} else {
									String error_info = JsonUtils
											.getFieldValue(response,
													"error_info");
									showCodeErr(error_info);
									
									tv_qr_gain_code.setText("获取验证码");
									 handler.removeCallbacks(runnable);  
									 tv_qr_gain_code.setEnabled(true);
									 time = 120;
								}
							}
						});

			} else {
				showPhoneErr();
				// An invalid number leaves the switch here, so the countdown is never scheduled.
				break;
			}

			// The countdown is scheduled whatever the server answers; a failure reply that arrives
			// later cancels it through removeCallbacks.
			handler.postDelayed(runnable, 2000);
			break;
		}

	}

	 /**
	  * Seconds left before the link can be tapped again; every reset path sets it back to 120.
	  */
	 int time=120;  
	    // Countdown before a new verification code can be requested
	    Runnable runnable=new Runnable(){  
	        @Override  
	        public void run() {  
	           // The next tick is scheduled before time is checked, so once time reaches zero the
	           // removeCallbacks call below is what ends the loop.
	           handler.postDelayed(this, 1000);  
	           time--;
	            // Example: the first tick takes time from 120 to 119 and shows 119; on the 120th
	            // tick time is 0, so the link is enabled again and time returns to 120.
	            if(time>0){  
	            	tv_qr_gain_code.setText(time+"秒后重新获取");  
	     	   tv_qr_gain_code.setEnabled(false);
	            }else{   
	            	tv_qr_gain_code.setText("获取验证码");  
	            	 handler.removeCallbacks(runnable);  
	            	 tv_qr_gain_code.setEnabled(true);
	 				
	            	 time = 120;
	            }  
	        }  
	    };  
	
}
