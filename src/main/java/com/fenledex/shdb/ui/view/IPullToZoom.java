package com.fenledex.shdb.ui.view;

import android.content.res.TypedArray;
import android.view.View;

/**
 * InterFace for PullToZoom View
 */
public interface IPullToZoom<T extends View> {

    /**
     * 获取放大View
     *
     * @return View
     */
    View getZoomView();

    /**
     * 获取头部View
     *
     * @return View
     */
    View getHeaderView();

    /**
     * 是否启用下拉放大
     *
     * @return boolean
     */
    boolean isPullToZoomEnabled();

    /**
     * 是否是隐藏头部
     *
     * @return boolean
     */
    boolean isHideHeader();

    /**
     * 是否是视差View
     *
     * @return boolean
     */
    boolean isParallax();

    /**
     * 是否是在Zooming
     *
     * @return boolean
     */
    boolean isZooming();
    /**
     * 获取RootView
     *
     * @return T
     */
    T getPullRootView();
    /**
     * 处理Style
     *
     * @param attrs TypedArray
     */
    void handleStyledAttributes(TypedArray attrs);
}
