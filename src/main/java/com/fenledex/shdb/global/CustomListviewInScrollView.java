/*
 * Makes a ListView report the full height of all its rows, so an enclosing ScrollView does the
 * scrolling instead of the list.
 */
package com.fenledex.shdb.global;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 可放在ScrollView中的ListView：展开显示全部条目
 */
public class CustomListviewInScrollView extends ListView {

	public CustomListviewInScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// MeasureSpec keeps its size in 30 bits, hence the shift.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
