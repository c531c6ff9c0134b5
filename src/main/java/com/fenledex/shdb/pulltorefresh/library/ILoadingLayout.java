/*
 * Setters for a loading layout's pull, release and refreshing labels, its last-updated label, its
 * loading drawable and its text typeface.
 */
package com.fenledex.shdb.pulltorefresh.library;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

public interface ILoadingLayout {

	void setLastUpdatedLabel(CharSequence label);

	void setLoadingDrawable(Drawable drawable);

	void setPullLabel(CharSequence pullLabel);

	void setRefreshingLabel(CharSequence refreshingLabel);

	void setReleaseLabel(CharSequence releaseLabel);
	
	 // 字体
	public void setTextTypeface(Typeface tf);

}
