package com.fenledex.shdb.interf;

/**
 * Callback for resizing a header view; the caller supplies the new height.
 */
public interface HeadScroll {

	/**
	 * @param height
	 * 顶部View的缩放
	 */
	public void setHeadScrollHeight( int height);
	
}
