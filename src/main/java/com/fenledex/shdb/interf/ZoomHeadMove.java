package com.fenledex.shdb.interf;

/**
 * Receives the vertical drag distance dy used to move the header.
 */
public interface ZoomHeadMove {

	/**
	 * @param dy
	 * 上下滑动时头部的移动
	 */
	public void getZoomHeadMove(float dy);
	
}
