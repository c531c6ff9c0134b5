// Stand-in for the Leonids particle library (com.plattysoft.leonids): stars that fly out of a view.
package com.plattysoft.leonids;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.Random;

/**
 * Emits image particles over the activity's content. Speeds are in pixels per millisecond,
 * accelerations in pixels per square millisecond, angles in degrees (0 points right, 90 down) and
 * rotation speed in degrees per second.
 */
public class ParticleSystem {
	private final Activity activity;
	private final int maxParticles;
	private final int drawableRedId;
	private final long timeToLive;
	private final Random random = new Random();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private float speedMin;
	private float speedMax;
	private int minAngle;
	private int maxAngle;
	private float rotationSpeed;
	private float accelerationX;
	private float accelerationY;
	private int alive;

	public ParticleSystem(Activity activity, int maxParticles, int drawableRedId, long timeToLive) {
		this.activity = activity;
		this.maxParticles = maxParticles;
		this.drawableRedId = drawableRedId;
		this.timeToLive = timeToLive;
	}

	public ParticleSystem setSpeedModuleAndAngleRange(float speedMin, float speedMax, int minAngle, int maxAngle) {
		this.speedMin = speedMin;
		this.speedMax = speedMax;
		this.minAngle = minAngle;
		this.maxAngle = maxAngle;
		return this;
	}

	public ParticleSystem setRotationSpeed(float rotationSpeed) {
		this.rotationSpeed = rotationSpeed;
		return this;
	}

	public ParticleSystem setAcceleration(float acceleration, int angle) {
		accelerationX = (float) (acceleration * Math.cos(Math.toRadians(angle)));
		accelerationY = (float) (acceleration * Math.sin(Math.toRadians(angle)));
		return this;
	}

	/** Sends particlesPerSecond particles a second from the emitter's centre until the activity is gone. */
	public void emit(final View emitter, int particlesPerSecond) {
		final long period = 1000 / Math.max(particlesPerSecond, 1);
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (activity.isFinishing() || activity.isDestroyed()) {
					return;
				}
				if (alive < maxParticles && emitter.getWindowToken() != null) {
					launch(emitter);
				}
				handler.postDelayed(this, period);
			}
		});
	}

	private void launch(View emitter) {
		final ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		int[] from = new int[2];
		int[] origin = new int[2];
		emitter.getLocationInWindow(from);
		content.getLocationInWindow(origin);
		final float x0 = from[0] - origin[0] + emitter.getWidth() / 2f;
		final float y0 = from[1] - origin[1] + emitter.getHeight() / 2f;
		double angle = Math.toRadians(minAngle + random.nextInt(maxAngle - minAngle + 1));
		float speed = speedMin + random.nextFloat() * (speedMax - speedMin);
		final float vx = (float) (speed * Math.cos(angle));
		final float vy = (float) (speed * Math.sin(angle));
		final ImageView particle = new ImageView(activity);
		particle.setImageResource(drawableRedId);
		content.addView(particle, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		alive++;
		ValueAnimator animator = ValueAnimator.ofFloat(0, timeToLive);
		animator.setDuration(timeToLive);
		animator.setInterpolator(new LinearInterpolator());
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float t = (Float) animation.getAnimatedValue();
				particle.setTranslationX(x0 + vx * t + accelerationX * t * t / 2 - particle.getWidth() / 2f);
				particle.setTranslationY(y0 + vy * t + accelerationY * t * t / 2 - particle.getHeight() / 2f);
				particle.setRotation(rotationSpeed * t / 1000);
			}
		});
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				content.removeView(particle);
				alive--;
			}
		});
		animator.start();
	}
}
