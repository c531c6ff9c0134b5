/*
 * Lets static code set the max and progress of one shared ProgressBar.
 */
package com.fenledex.shdb.util;

import android.widget.ProgressBar;

//设置进度条长度和位置
public class SetProgressLength {
    public static ProgressBar progressbar;
    public SetProgressLength(ProgressBar bar){
        // Each construction replaces the bar for all callers; calling the setter before any
        // construction throws NullPointerException.
        progressbar=bar;
    }
    public static void setProgressLength(int max,int progress){
        progressbar.setMax(max);
        progressbar.setProgress(progress);
    }
}
