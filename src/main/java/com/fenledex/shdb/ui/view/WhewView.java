package com.fenledex.shdb.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.fenledex.shdb.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 咻一咻的波纹：开始后从中心不断扩散出圆圈，越大越淡，停止后清空
 */
public class WhewView extends View {
	/** 每帧扩散占最大半径的比例 */
	private static final float STEP = 0.01f;
	/** 上一个圆扩散到最大半径的这个比例时，再发出一个 */
	private static final float GAP = 0.3f;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/** 各圆的半径，占最大半径的比例 */
	private final List<Float> circles = new ArrayList<Float>();
	private boolean starting;

	public WhewView(Context context) {
		this(context, null);
	}

	public WhewView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(getResources().getColor(R.color.red));
	}

	/**
	 * 是否正在扩散
	 */
	public boolean isStarting() {
		return starting;
	}

	/**
	 * 开始扩散
	 */
	public void start() {
		if (starting)
			return;
		starting = true;
		circles.clear();
		circles.add(0f);
		invalidate();
	}

	/**
	 * 停止扩散
	 */
	public void stop() {
		starting = false;
		circles.clear();
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (!starting)
			return;
		float max = Math.min(getWidth(), getHeight()) / 2f;
		for (int i = circles.size() - 1; i >= 0; i--) {
			float r = circles.get(i);
			paint.setAlpha((int) (160 * (1 - r)));
			canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, r * max, paint);
			if (r + STEP >= 1)
				circles.remove(i);
			else
				circles.set(i, r + STEP);
		}
		if (circles.isEmpty() || circles.get(circles.size() - 1) >= GAP)
			circles.add(0f);
		postInvalidateOnAnimation();
	}
}
