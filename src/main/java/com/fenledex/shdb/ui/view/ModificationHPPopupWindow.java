package com.fenledex.shdb.ui.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.fenledex.shdb.R;

/**
 * 修改头像弹出窗：拍照、从相册选择、取消
 */
public class ModificationHPPopupWindow extends PopupWindow {

	/**
	 * itemsOnClick收到拍照（btn_take_photo）和相册（btn_pick_photo）的点击，取消只关闭弹出窗
	 */
	public ModificationHPPopupWindow(Activity context, View.OnClickListener itemsOnClick) {
		super(context);
		View mMenuView = LayoutInflater.from(context).inflate(R.layout.popup_modification_hp, null);
		mMenuView.findViewById(R.id.btn_take_photo).setOnClickListener(itemsOnClick);
		mMenuView.findViewById(R.id.btn_pick_photo).setOnClickListener(itemsOnClick);
		mMenuView.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});
		// 设置弹出窗体的View
		this.setContentView(mMenuView);
		this.setWidth(LayoutParams.MATCH_PARENT);
		this.setHeight(LayoutParams.WRAP_CONTENT);
		this.setFocusable(true);
		this.setAnimationStyle(R.style.mypopwindow_anim_style);
		// 半透明背景
		this.setBackgroundDrawable(new ColorDrawable(0xb0000000));
	}
}
