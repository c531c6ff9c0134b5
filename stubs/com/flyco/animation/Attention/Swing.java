// Stand-in for FlycoAnimation's Swing (com.flyco.animation.Attention): a swing attention animation.
package com.flyco.animation.Attention;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;

import com.flyco.animation.BaseAnimatorSet;

/** Rocks the view left and right a few times, each swing smaller. */
public class Swing extends BaseAnimatorSet {

	@Override
	protected Animator createAnimator(View view) {
		return ObjectAnimator.ofFloat(view, "rotation", 0, 10, -10, 6, -6, 3, -3, 0);
	}
}
