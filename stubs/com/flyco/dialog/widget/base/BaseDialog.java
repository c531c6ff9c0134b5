// Stand-in for FlycoDialog's BaseDialog (com.flyco.dialog.widget.base): a Dialog whose subclass builds its content.
package com.flyco.dialog.widget.base;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.flyco.animation.BaseAnimatorSet;

/**
 * A dialog without a title. On the first show() it takes its content from onCreateView(), then lets
 * setUiBeforShow() wire it, so findViewById works as soon as show() returns.
 */
public abstract class BaseDialog extends Dialog {
	/** The context the dialog was made with. */
	protected Context context;
	/** Whether a touch outside closes the dialog; setUiBeforShow() hands it back. */
	protected boolean cancel = true;
	private float widthScale = 1f;
	private BaseAnimatorSet showAnim;
	private View contentView;

	public BaseDialog(Context context) {
		super(context);
		this.context = context;
	}

	/** Builds the dialog's content. */
	public abstract View onCreateView();

	/** Wires the content before the dialog shows; returns whether a touch outside closes it. */
	public abstract boolean setUiBeforShow();

	/** Makes the dialog this share of the screen width wide. */
	public void widthScale(float widthScale) {
		this.widthScale = widthScale;
	}

	/** Plays the animation on the content each time the dialog shows. */
	public void showAnim(BaseAnimatorSet showAnim) {
		this.showAnim = showAnim;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		contentView = onCreateView();
		setContentView(contentView);
		int width = (int) (context.getResources().getDisplayMetrics().widthPixels * widthScale);
		getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
		setCanceledOnTouchOutside(setUiBeforShow());
	}

	@Override
	public void show() {
		super.show();
		if (showAnim != null) {
			showAnim.playOn(contentView);
		}
	}
}
