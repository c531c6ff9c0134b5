package com.fenledex.shdb.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形头像：图片裁成圆形，外圈画一段随进度增长的圆弧（进度即圆弧的角度，最大360）
 */
public class AroundCircleView extends ImageView {
	private final Paint ring = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path clip = new Path();
	private final RectF oval = new RectF();
	private float progress;

	public AroundCircleView(Context context) {
		this(context, null);
	}

	public AroundCircleView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public AroundCircleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		ring.setStyle(Paint.Style.STROKE);
		ring.setColor(Color.WHITE);
		ring.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
	}

	/** 设置外圈圆弧的角度 */
	public void setProgress(float progress) {
		this.progress = Math.max(0, Math.min(360, progress));
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float half = ring.getStrokeWidth() / 2;
		oval.set(half, half, getWidth() - half, getHeight() - half);
		clip.reset();
		clip.addOval(oval, Path.Direction.CW);
		canvas.save();
		canvas.clipPath(clip);
		super.onDraw(canvas);
		canvas.restore();
		canvas.drawArc(oval, -90, progress, false, ring);
	}
}
