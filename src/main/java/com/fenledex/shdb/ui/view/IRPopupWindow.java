/*
 * A fixed 500x500 px popup that lists a string array of numbers in a pull-to-refresh grid, with a
 * title label set by setNumberName and a cancel button that dismisses it. The grid adapter binds
 * each string to the tv_number text of its item layout.
 */
package com.fenledex.shdb.ui.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fenledex.shdb.R;
import com.fenledex.shdb.adapter.CommonAdapter;
import com.fenledex.shdb.adapter.ViewHolder;
import com.fenledex.shdb.pulltorefresh.library.PullToRefreshGridView;
import com.fenledex.shdb.util.CustomRefreshStyle;

import java.util.Arrays;
import java.util.List;

/**
 * 显示号码列表的弹出窗
 */
public class IRPopupWindow extends PopupWindow {
	private View mMenuView;
	private PullToRefreshGridView gridView_number;
	private TextView tv_check_number_name;

	public IRPopupWindow(Activity context, View.OnClickListener itemsOnClick, String[] number) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.check_number_alert_dialog, null);
		tv_check_number_name =(TextView)mMenuView.findViewById(R.id.tv_check_number_name);

		// The list wraps the caller's array directly, and a null array throws here.
		List<String> numberStr = Arrays.asList(number);
		gridView_number = (PullToRefreshGridView) mMenuView.findViewById(R.id.gridView_number);
		// The style object is created and then configured by the static refreshNullgridview call,
		// which is expected to act on this grid.
		new CustomRefreshStyle(gridView_number);
		CustomRefreshStyle.refreshNullgridview();
		gridView_number.setAdapter(new CommonAdapter<String>(context, numberStr, R.layout.item_gridview_number) {
            @Override
            public void convert(ViewHolder helper, String item, int position) {
                // CommonAdapter reuses item views through ViewHolder, so only the text needs
                // setting here.
                TextView tv_number = helper.getView(R.id.tv_number);
                tv_number.setText(item);
            }
        });
		Button btn_cancel = (Button) mMenuView.findViewById(R.id.btn_cancel);
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});
		this.setContentView(mMenuView);
		//单位是px
		this.setWidth(500);
		this.setHeight(500);
		this.setFocusable(true);
		this.setAnimationStyle(R.style.mypopwindow_anim_style);
		// Alpha 0xb0 on black gives a translucent dark backdrop behind the grid.
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		this.setBackgroundDrawable(dw);
	}

	/**
	 * Callers set this after construction to label which numbers are shown.
	 */
	public void setNumberName(String numberName){
		tv_check_number_name.setText(numberName);
	}
}
