/*
 * A full-width login popup with phone and password fields. Close and login taps are handled inside
 * the popup. Taps on the fields, agreement, quick-register and find-password views go to the
 * listener the caller passes in. Login hands the typed phone and password to the LoginPhonePass
 * set through setPhonePassword.
 */
package com.fenledex.shdb.ui.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fenledex.shdb.R;
import com.fenledex.shdb.interf.LoginPhonePass;

public class LoginPopupWindow extends PopupWindow implements View.OnClickListener{
	private View mMenuView; //主视图
	private ImageView iv_login_close; //关闭按钮
	private EditText et_login_phone; //电话号码
	private EditText et_login_password;//密码
	private TextView tv_agreement;
	private TextView tv_login_quick_register; //快捷注册
	private TextView tv_login_findpassword; //找回密码
	private Button bt_login; //登录按钮
	private LoginPhonePass loginPhonePass;
	
	/**
	 * Views are inflated and wired once here, so every show of the same instance reuses the same
	 * fields and their text.
	 */
	public LoginPopupWindow(Activity context,View.OnClickListener itemsOnClick) {
		super(context);
		  
        LayoutInflater inflater = (LayoutInflater) context
               .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.login_alert_dialog, null);
        iv_login_close = (ImageView) mMenuView
                .findViewById(R.id.iv_login_close);
        et_login_phone = (EditText) mMenuView
                .findViewById(R.id.et_login_phone);
        et_login_password = (EditText) mMenuView
                .findViewById(R.id.et_login_password);
        tv_agreement = (TextView) mMenuView
                .findViewById(R.id.tv_agreement);
        tv_login_quick_register = (TextView) mMenuView
                .findViewById(R.id.tv_login_quick_register);
        tv_login_findpassword = (TextView) mMenuView
                .findViewById(R.id.tv_login_findpassword);
        bt_login = (Button) mMenuView
                .findViewById(R.id.bt_login);
        
        // Puts the cursor after any existing text in each field.
        et_login_phone.setSelection(et_login_phone.length());
        et_login_password.setSelection(et_login_password.length());
        
        //设置按钮监听
        bt_login.setOnClickListener(this);
        iv_login_close.setOnClickListener(this);
       //设置按钮监听
        et_login_phone.setOnClickListener(itemsOnClick);
        et_login_password.setOnClickListener(itemsOnClick);
        tv_agreement.setOnClickListener(itemsOnClick);
        tv_login_quick_register.setOnClickListener(itemsOnClick);
        tv_login_findpassword.setOnClickListener(itemsOnClick);
        //设置弹出窗体的View  
        this.setContentView(mMenuView);  
        //设置弹出窗体的宽  
        this.setWidth(LayoutParams.MATCH_PARENT);  
        //设置弹出窗体的高  
        this.setHeight(LayoutParams.WRAP_CONTENT);  
        //设置弹出窗体可点击  
        this.setFocusable(true);  
        //设置弹出窗体动画效果  
        this.setAnimationStyle(R.style.mypopwindow_anim_style);  
        //实例化一个ColorDrawable颜色为半透明  
        ColorDrawable dw = new ColorDrawable(0xb0000000);  
        //设置弹出窗体的背景  
        this.setBackgroundDrawable(dw); 
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_login_close:
			dismiss();
			break;
		case R.id.bt_login:
			// Without a LoginPhonePass set, a tap on login does nothing. The texts are passed as
			// typed, even when empty.
			if (loginPhonePass!=null) {
				String phone = et_login_phone.getText().toString();
				String password = et_login_password.getText().toString();
				loginPhonePass.getPhonePassword(phone, password);
			}
			break;
		}
	}
	public void setPhonePassword(LoginPhonePass loginPhonePass) {
		this.loginPhonePass=loginPhonePass;
	}

}
