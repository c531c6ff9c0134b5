// Stand-in for FlycoAnimation's BaseAnimatorSet (com.flyco.animation): an animation played on a view.
package com.flyco.animation;

import android.animation.Animator;
import android.view.View;

/** An animation that subclasses build for a given view. */
public abstract class BaseAnimatorSet {
	/** How long the animation runs, in milliseconds. */
	protected long duration = 1000;

	/** Builds the animation for the view. */
	protected abstract Animator createAnimator(View view);

	/** Starts the animation on the view. */
	public void playOn(View view) {
		// Unlike the library, this does not first reset the view's earlier alpha, scale or
		// rotation.
		Animator animator = createAnimator(view);
		animator.setDuration(duration);
		animator.start();
	}
}
