// Stand-in for the Leonids particle library (com.plattysoft.leonids): stars that fly out of a view.
package com.plattysoft.leonids;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

/**
 * Emits image particles over the activity's content and moves them on a main-thread tick. Speeds
 * are in pixels per millisecond, accelerations in pixels per square millisecond, angles in degrees
 * (0 points right, 90 down) and rotation speed in degrees per second.
 */
public class ParticleSystem {
	/** Time between two moves of the particles, in milliseconds. */
	private static final long FRAME = 40;
	private final Activity activity;
	private final int maxParticles;
	private final int drawableRedId;
	private final long timeToLive;
	private final Random random = new Random();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<Particle> particles = new ArrayList<Particle>();
	private float speedMin;
	private float speedMax;
	private int minAngle;
	private int maxAngle;
	private float rotationSpeed;
	private float accelerationX;
	private float accelerationY;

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
		// Leonids keeps emitting until stopEmitting() is called; here emission ends only when the
		// activity finishes or is destroyed.
		final long period = 1000 / Math.max(particlesPerSecond, 1);
		handler.post(new Runnable() {
			private long lastEmit = -1;

			@Override
			public void run() {
				if (activity.isFinishing() || activity.isDestroyed()) {
					return;
				}
				long now = SystemClock.uptimeMillis();
				if (lastEmit < 0) {
					lastEmit = now - period;
				}
				for (; now - lastEmit >= period; lastEmit += period) {
					if (particles.size() < maxParticles && emitter.getWindowToken() != null) {
						launch(emitter, now);
					}
				}
				move(now);
				handler.postDelayed(this, FRAME);
			}
		});
	}

	private void launch(View emitter, long now) {
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		int[] from = new int[2];
		int[] origin = new int[2];
		emitter.getLocationInWindow(from);
		content.getLocationInWindow(origin);
		double angle = Math.toRadians(minAngle + random.nextInt(maxAngle - minAngle + 1));
		float speed = speedMin + random.nextFloat() * (speedMax - speedMin);
		Particle particle = new Particle();
		particle.x0 = from[0] - origin[0] + emitter.getWidth() / 2f;
		particle.y0 = from[1] - origin[1] + emitter.getHeight() / 2f;
		particle.vx = (float) (speed * Math.cos(angle));
		particle.vy = (float) (speed * Math.sin(angle));
		particle.born = now;
		// Leonids draws all particles on one field view laid over the activity; here each particle
		// is its own ImageView in the content frame.
		particle.view = new ImageView(activity);
		particle.view.setImageResource(drawableRedId);
		content.addView(particle.view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		particles.add(particle);
	}

	/** Puts each particle where it is at now, and takes away those past their time to live. */
	private void move(long now) {
		Iterator<Particle> it = particles.iterator();
		while (it.hasNext()) {
			Particle p = it.next();
			float t = now - p.born;
			if (t >= timeToLive) {
				((ViewGroup) p.view.getParent()).removeView(p.view);
				it.remove();
				continue;
			}
			p.view.setTranslationX(p.x0 + p.vx * t + accelerationX * t * t / 2 - p.view.getWidth() / 2f);
			p.view.setTranslationY(p.y0 + p.vy * t + accelerationY * t * t / 2 - p.view.getHeight() / 2f);
			p.view.setRotation(rotationSpeed * t / 1000);
		}
	}

	/** One image in flight: where and when it started and how fast it left. */
	private static class Particle {
		ImageView view;
		float x0;
		float y0;
		float vx;
		float vy;
		long born;
	}
}
