package com.fenledex.shdb.ui.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.fenledex.shdb.R;
import com.fenledex.shdb.global.ImageLoaderOptions;

/**
 * 抽中奖品的弹出窗：显示奖品图片和名称，关闭按钮交给 itemsOnClick
 */
public class UserWinningPopupWindow extends PopupWindow {
	private ImageView iv_winning; //奖品图片
	private TextView tv_winning; //奖品名称

	public UserWinningPopupWindow(Activity context, View.OnClickListener itemsOnClick) {
		super(context);
		View mMenuView = View.inflate(context, R.layout.popup_user_winning, null);
		iv_winning = (ImageView) mMenuView.findViewById(R.id.iv_winning);
		tv_winning = (TextView) mMenuView.findViewById(R.id.tv_winning);
		mMenuView.findViewById(R.id.btn_cancel).setOnClickListener(itemsOnClick);
		this.setContentView(mMenuView);
		this.setWidth(LayoutParams.MATCH_PARENT);
		this.setHeight(LayoutParams.WRAP_CONTENT);
		this.setFocusable(true);
		this.setAnimationStyle(R.style.mypopwindow_anim_style);
		this.setBackgroundDrawable(new ColorDrawable(0xb0000000));
	}

	/**
	 * 显示抽中的奖品
	 */
	public void setCurrentItem(String productImg, String productName) {
		ImageLoader.getInstance().displayImage(productImg, iv_winning, ImageLoaderOptions.pager_options);
		tv_winning.setText("恭喜您获得：" + productName);
	}
}
