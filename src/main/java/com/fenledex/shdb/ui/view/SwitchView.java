package com.fenledex.shdb.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Switch;

/**
 * 开关控件：点击切换开/关（收货地址的"设为默认"）
 */
public class SwitchView extends Switch {

	public SwitchView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 是否打开 */
	public boolean getSwitchStatus() {
		return isChecked();
	}

	/** 打开或关闭 */
	public void setSwitchStatus(boolean status) {
		setChecked(status);
	}
}
