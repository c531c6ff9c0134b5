package com.fenledex.shdb.interf;

/**
 * Implement this to receive the new scroll offsets whenever scrolling changes.
 */
public interface ScrollListener {

	/**
	 * @param x
	 * @param y
	 * 滚动的回调
	 */
	public void onScrollChanged(int x, int y);
	
}
