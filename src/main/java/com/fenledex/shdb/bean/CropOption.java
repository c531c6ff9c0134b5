/*
 * Pairs a title and icon with the Intent to launch for one choice.
 */
package com.fenledex.shdb.bean;

import android.content.Intent;
import android.graphics.drawable.Drawable;

public class CropOption
{
	public CharSequence title;

	public Drawable icon;

	public Intent appIntent;
}
