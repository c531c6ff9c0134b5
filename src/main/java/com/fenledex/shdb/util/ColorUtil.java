/*
 * Supplies random mid-range colors and a linear blend between two ARGB colors given as boxed
 * Integer values.
 */
package com.fenledex.shdb.util;

import android.graphics.Color;

import java.util.Random;

/**
 * @ClassName ColorUtil
 *
 */
public class ColorUtil {
	public static int generateBeautifulColor() {
		Random random = new Random();
		// nextInt(150) gives 0..149, so each channel lies in 50..199. Near-black and near-white
		// are excluded, and Color.rgb makes the color fully opaque.
		int r = 50 + random.nextInt(150);
		int g = 50 + random.nextInt(150);
		int b = 50 + random.nextInt(150);
		return Color.rgb(r, g, b);
	}

	public static Object evaluateColor(float fraction, Object startValue, Object endValue) {
		// Both values must be Integer objects, or these casts throw ClassCastException.
		int startInt = (Integer) startValue;
		int startA = (startInt >> 24) & 0xff;
		int startR = (startInt >> 16) & 0xff;
		int startG = (startInt >> 8) & 0xff;
		int startB = startInt & 0xff;

		int endInt = (Integer) endValue;
		int endA = (endInt >> 24) & 0xff;
		int endR = (endInt >> 16) & 0xff;
		int endG = (endInt >> 8) & 0xff;
		int endB = endInt & 0xff;

		// Each channel moves linearly and the fraction is cut toward zero. For example, red from 0
		// to 255 at fraction 0.5 gives 0 + (int) 127.5 = 127.
		return (int) ((startA + (int) (fraction * (endA - startA))) << 24)
				| (int) ((startR + (int) (fraction * (endR - startR))) << 16)
				| (int) ((startG + (int) (fraction * (endG - startG))) << 8) | (int) ((startB + (int) (fraction * (endB - startB))));
	}
}
