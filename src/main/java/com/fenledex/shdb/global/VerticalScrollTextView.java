/*
 * Shows one Sentence at a time and, while there is more than one, swaps to the next every DELAY
 * milliseconds with a short upward slide. setList only stores the list; updateUI must follow to
 * show it and start the loop.
 */
package com.fenledex.shdb.global;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 竖直滚动的公告：一次显示列表中的一行，每隔几秒由下向上换成下一行
 */
public class VerticalScrollTextView extends TextView {
	/** 每行停留的时间 */
	private static final long DELAY = 3000;
	private List<Sentence> list = new ArrayList<Sentence>();
	private int index;

	private final Runnable next = new Runnable() {
		@Override
		public void run() {
			// Wraps around: with three lines the index goes 0, 1, 2, 0, and the runnable posts
			// itself again to keep going.
			index = (index + 1) % list.size();
			showLine();
			postDelayed(this, DELAY);
		}
	};

	public VerticalScrollTextView(Context context) {
		super(context);
	}

	public VerticalScrollTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 设置要滚动的行 */
	public void setList(List<Sentence> list) {
		this.list = list == null ? new ArrayList<Sentence>() : list;
	}

	/** 从第一行重新开始显示；多于一行时开始滚动 */
	public void updateUI() {
		// Dropping any pending step first keeps repeated calls from running two loops at once.
		removeCallbacks(next);
		index = 0;
		if (list.isEmpty()) {
			setText("");
			return;
		}
		showLine();
		if (list.size() > 1)
			postDelayed(next, DELAY);
	}

	private void showLine() {
		setText(list.get(index).getName());
		Animation in = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
		in.setDuration(400);
		startAnimation(in);
	}

	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(next);
		super.onDetachedFromWindow();
	}
}
