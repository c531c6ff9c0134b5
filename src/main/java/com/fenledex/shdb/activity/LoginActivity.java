/*
 * Shows a phone-and-password login form and, when both inputs pass validation, posts a
 * Base64-encoded JSON body carrying a timestamp and an MD5 checksum to the login endpoint. Every
 * click goes through processClick, which re-reads both fields before dispatching on the view id.
 * The shared TextWatcher keeps the two clear icons in step with the field contents. callBack
 * handles the asynchronous reply: on error_no "0" it stores the returned profile fields through
 * ConfigUtils, returns RESULT_OK and closes; otherwise it shows the server message. The back key
 * dismisses the progress HUD before it is allowed to close the screen.
 */
package com.fenledex.shdb.activity;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bigkoo.svprogresshud.SVProgressHUD;
import com.fenledex.shdb.R;
import com.fenledex.shdb.base.BaseActivity;
import com.fenledex.shdb.bean.LoginData;
import com.fenledex.shdb.cache.CacheUtils;
import com.fenledex.shdb.http.HttpHelper;
import com.fenledex.shdb.http.RequestListener;
import com.fenledex.shdb.util.ConfigUtils;
import com.fenledex.shdb.util.JsonUtils;
import com.fenledex.shdb.util.LogUtils;
import com.fenledex.shdb.util.MD5Utils;
import com.fenledex.shdb.util.TimeUtil;
import com.fenledex.shdb.util.UIUtils;
import com.fenledex.shdb.util.VerificationUtil;
import com.squareup.okhttp.Request;

import java.util.HashMap;
import java.util.Map;

public class LoginActivity extends BaseActivity { 
	
	/**
	 * Empty Intent handed to setResult on a successful login; it carries no extras.
	 */
	private Intent intent;
	private EditText et_login_phone;
	private ImageView iv_pass_clear;
	private ImageView iv_number_clear;
	private EditText et_login_password;
	private ImageView iv_login_close;
	private TextView tv_login_quick_register;
	private TextView tv_login_findpassword;
	private String password;
	private Button bt_login;
	private String phone;
	/**
	 * Holds the profile parsed from the last successful login reply.
	 */
	private LoginData logindata;
	private TextView tv_agreement;

	@Override
	protected int getLayoutId() {
		return R.layout.login_alert_dialog;
	}

	@Override
	protected void initView() {
		intent=new Intent();
		iv_login_close= (ImageView) findViewById(R.id.iv_login_close);
		iv_pass_clear= (ImageView) findViewById(R.id.iv_pass_clear);
		iv_number_clear= (ImageView) findViewById(R.id.iv_number_clear);
		et_login_phone= (EditText) findViewById(R.id.et_login_phone);
		et_login_password= (EditText) findViewById(R.id.et_login_password);
		tv_agreement= (TextView) findViewById(R.id.tv_agreement);
		tv_login_quick_register= (TextView) findViewById(R.id.tv_login_quick_register);
		tv_login_findpassword= (TextView) findViewById(R.id.tv_login_findpassword);
		bt_login= (Button) findViewById(R.id.bt_login);
		// Puts the cursor after any text already in each field.
		et_login_phone.setSelection(et_login_phone.length());
		et_login_password.setSelection(et_login_password.length());
		bt_login.setOnClickListener(this);
		iv_login_close.setOnClickListener(this);
		bt_login.setFocusable(true);
		bt_login.setFocusableInTouchMode(true);
		et_login_phone.setOnClickListener(this);
		et_login_password.setOnClickListener(this);
		tv_agreement.setOnClickListener(this);
		tv_login_quick_register.setOnClickListener(this);
		tv_login_findpassword.setOnClickListener(this);
		iv_pass_clear.setOnClickListener(this);
		iv_number_clear.setOnClickListener(this);
	}
	   
	@Override
	protected void initData() {
		// These repeat the registrations made in initView; setOnClickListener replaces the
		// previous listener, so the fields still have exactly one.
		et_login_phone.setOnClickListener(this);
		et_login_password.setOnClickListener(this);
	   
		  //输入文本监听
		et_login_phone.addTextChangedListener(watcher);
		// One watcher serves both fields, so an edit in either field re-evaluates both clear
		// icons.
		et_login_password.addTextChangedListener(watcher);
	}
	  
	@Override
	protected void processClick(View v) {
		super.processClick(v);
		// Both inputs are re-read and trimmed on every click, including close and clear clicks, so
		// phone and password always reflect the text at the moment of the tap.
		password=et_login_password.getText().toString().trim();
		phone=et_login_phone.getText().toString().trim();
		// Taken once per click so the same value goes into timeStamp and into the checksum.
		String time=TimeUtil.getTime();
		switch (v.getId()) {
		case R.id.iv_login_close:   //关闭登录
			HideKeyboard(iv_login_close);
			finish();
			break;
		case R.id.iv_number_clear:  //清空手机号
			et_login_phone.setText("");
			break;
		case R.id.iv_pass_clear:   //清空密码
			et_login_password.setText("");
			break;

		case R.id.bt_login:   //登入
			HideKeyboard(bt_login);
			// The HUD is shown before validation runs, so it is already up when showPhoneErr or
			// showPasswordErr is called.
			SVProgressHUD.showWithStatus(this,"登录中‥‥");
			// The phone is checked first and the password only when the phone passes, so at most
			// one error is reported per tap.
			if(!VerificationUtil.isAccountNumber(phone)){
				showPhoneErr();
			}else{
				if(!VerificationUtil.isPassword(password)){
					  showPasswordErr();
				}else{
					Map<String, String> loginMap=new HashMap<String, String>();
					   loginMap .put("userName",phone);
					   loginMap .put("password",password);
					   loginMap .put("timeStamp",time);
					   // Checksum over phone, password and time joined with no separator; for
					   // example phone "13800000000", password "abc123" and time T are hashed as
					   // "13800000000abc123T".
					   loginMap.put("md5Str",MD5Utils.get32MD5Str(phone+password+time));
					   loginMap .put("phoneType",CacheUtils.get("phoneType"));
					   String json = JsonUtils.parseMapToJson(loginMap);
					   // Base64.DEFAULT wraps output lines and adds a trailing newline; getBytes
					   // uses the platform default charset.
					   String encoded = new String (Base64.encode(json.getBytes(),Base64.DEFAULT));
					   // Returns at once; the reply arrives later in callBack.
					   HttpHelper.postStr("http://api.example/snatch/v1/login/login", encoded, callBack);
				}
			}
			break;
		
		case R.id.tv_agreement:  //协议
			UIUtils.startActivity(AgreementActivity.class);
			break;
		case R.id.tv_login_quick_register: //快速注册
			UIUtils.startActivity(new Intent(LoginActivity.this,QuickRegisterActivity.class));
			break;
			case R.id.tv_login_findpassword: //找回密码
				UIUtils.startActivity(new Intent(LoginActivity.this,FindPasswordActivity.class));
			break;
		default:
			break;
		}
		
	}
	/**
	 * 隐藏软键盘
	 */
	private void closeSoft() {
		// Hides the keyboard for whichever view currently holds focus and does nothing when no
		// view is focused.
		InputMethodManager imm = (InputMethodManager) UIUtils.getContext( ).getSystemService(Context.INPUT_METHOD_SERVICE);
		View focus = getCurrentFocus();
		if (imm != null && focus != null) {
			imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
		}
	} 
	 /**
	   * 监听edittext
	   */
	TextWatcher watcher  = new TextWatcher() {
		   
		@Override
		  public void onTextChanged(CharSequence s, int start, int before,
				                                            int count) {
			// Visibility comes from both fields' current lengths rather than from s, because the
			// shared watcher cannot tell which field fired; INVISIBLE keeps the icons' layout
			// space.
			iv_number_clear.setVisibility(et_login_phone.length() > 0 ? View.VISIBLE: View.INVISIBLE);
			iv_pass_clear.setVisibility(et_login_password.length() > 0 ? View.VISIBLE: View.INVISIBLE);
		  }
		   
		  @Override
		  public void beforeTextChanged(CharSequence s, int start, int count,
				                                                    int after) {
		   
		  }
		   
		  @Override
		  public void afterTextChanged(Editable s) {
		   
		  }
	};	
		
	/**
	 * 请求数据
	 */
	private RequestListener callBack = new RequestListener() {

		@Override
		public void onResponse(String response) {
			LogUtils.i(response);
			// Only the string "0" counts as success; any other code shows the server's error_info.
			String error_no = JsonUtils.getFieldValue(response, "error_no");
			if(error_no.equals("0")){
				String data = JsonUtils.getFieldValue(response, "data");
				logindata = JsonUtils.parseJsonToBean(data, LoginData.class);
				String userType = logindata.getUserType();
				String balance = logindata.getBalance();
				String userName = logindata.getUserName();
				String token = logindata.getToken();
				String phone1 = logindata.getPhone();
				String faceImg = logindata.getFaceImg();
				String commissionPoints = logindata.getCommissionPoints();
				String experience = logindata.getExperience();
				// Set before finish so the calling screen receives RESULT_OK.
				setResult(RESULT_OK,intent);
				// Stores the phone returned by the server, not the typed one.
				ConfigUtils.put("phone",phone1);
				ConfigUtils.put("token",token);
				ConfigUtils.put("commissionPoints",commissionPoints);
				ConfigUtils.put("experience",experience);
				ConfigUtils.put("faceImg",faceImg);
				ConfigUtils.put("userType",userType);
				ConfigUtils.put("balance",balance);
				ConfigUtils.put("userName",userName);
				finish();
			}else{
				String error_info = JsonUtils.getFieldValue(response, "error_info");
				showCodeErr(error_info);
			}

		}

		@Override
		public void onError(Request request, Exception e) {
			// Every transport failure shows the same fixed network message.
			showCodeErr("网络连接失败！");
		}

	};
	 
	 @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		 // On the first back press while the HUD is showing, the HUD is dismissed and super is
		 // skipped, so the screen stays open. A later press, with no HUD showing, reaches super.
		 if(keyCode==KeyEvent.KEYCODE_BACK && event.getRepeatCount()==0){
			 if(SVProgressHUD.isShowing(this)){
				 SVProgressHUD.dismiss(this );
				 return false;
			 }else{
				 return super.onKeyDown(keyCode, event);
			 }
		 }
		 return super.onKeyDown(keyCode, event);
	 }
	 
	 @Override
	protected void onDestroy() {
		super.onDestroy();
		// Runs after super.onDestroy and hides the keyboard still open for the focused view.
		closeSoft();
	 }
}
