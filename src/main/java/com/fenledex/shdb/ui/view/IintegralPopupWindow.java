/*
 * A fixed 500x300 px popup built from the activity_ir layout, with a number label, an input field
 * and OK/cancel buttons. Both buttons route clicks to the caller's listener. ShowKeyboard forces
 * the soft keyboard open for a given view.
 */
package com.fenledex.shdb.ui.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fenledex.shdb.R;

/**
 * 积分弹出窗
 */
public class IintegralPopupWindow extends PopupWindow {
	private View mMenuView;
	private TextView tv_number;
	/**
	 * Cast to TextView, which works for an EditText because EditText extends TextView.
	 */
	private TextView et_ir_number;
	private Button btn_cancel;
	private Button bt_ic_ok;

	public IintegralPopupWindow(Activity context, View.OnClickListener itemsOnClick) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.activity_ir, null);
		tv_number = (TextView) mMenuView.findViewById(R.id.tv_number);
		et_ir_number = (TextView) mMenuView.findViewById(R.id.et_ir_number);
		btn_cancel = (Button) mMenuView.findViewById(R.id.btn_cancel);
		bt_ic_ok = (Button) mMenuView.findViewById(R.id.bt_ic_ok);
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});
		bt_ic_ok.setOnClickListener(itemsOnClick);
		// A View keeps only one click listener, so the caller's listener replaces the dismiss-only
		// one set above. The caller's listener therefore decides whether cancel closes the popup.
		btn_cancel.setOnClickListener(itemsOnClick);
		// 设置弹出窗体的View
		this.setContentView(mMenuView);
		// 设置弹出窗体的宽
		this.setWidth(500);
		// 设置弹出窗体的高
		this.setHeight(300);
		// 设置弹出窗体可点击
		this.setFocusable(true);
		// 设置弹出窗体动画效果
		this.setAnimationStyle(R.style.mypopwindow_anim_style);
		// 实例化一个ColorDrawable颜色为透明
		ColorDrawable dw = new ColorDrawable(0x00000000);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);
	}

	public void ShowKeyboard(View v) {
		InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		// SHOW_FORCED keeps the keyboard up until it is explicitly hidden. v should be the focused
		// input field, such as et_ir_number.
		imm.showSoftInput(v, InputMethodManager.SHOW_FORCED);
	}
}
