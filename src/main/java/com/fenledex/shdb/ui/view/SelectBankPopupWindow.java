package com.fenledex.shdb.ui.view;

import android.widget.PopupWindow;

/**
 * 选择银行的弹出窗（余额提现界面持有它的字段，尚未弹出）
 */
public class SelectBankPopupWindow extends PopupWindow {
}
