/*
 * Draws a row of seven sign-in circles joined by horizontal lines. The first signTimes circles use
 * the "signed" colours and the rest use the "unsigned" ones. When seven bonus values are supplied,
 * a "+N" label is drawn in each circle and a day label below it. Callers must call setTextList
 * before the view draws, because onDraw reads textList without a null check.
 */
package com.fenledex.shdb.ui.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.DisplayMetrics;
import android.view.View;

import com.fenledex.shdb.R;
import com.fenledex.shdb.util.LogUtils;
import com.fenledex.shdb.util.UIUtils;

import java.util.Collections;
import java.util.List;

public class DrawView extends View {
    private Context context;
    private List<Integer> textList;
    private List<Integer> dataKey;
    private int signTimes;
    /**
     * Number of circles drawn, and the exact size textList must have for labels to be drawn.
     */
    private int DRAW_INT = 7;
    /**
     * Text size used only to centre the "+N" label horizontally. It stays 0 until setTextSize is
     * called.
     */
    private int size;

    public DrawView(Context context) {
        super(context);
        this.context = context;
    }

    //设置showText大小
    public void setTextSize(int size) {
        this.size = size;
    }

    //设置需要绘制的showText
    public void setTextList(List<Integer> list, List<Integer> dataKey) {
        textList = list;
        this.dataKey = dataKey;
        // Collections.sort reorders the caller's lists in place. The values and the days are
        // sorted separately, so their pairing depends on each list's own order.
        Collections.sort(textList);
        Collections.sort(dataKey);
    }

    //设置签到了几次
    public void setSignTimes(int signTimes) {
        // Capped at 4, so at most the first four circles ever look signed.
        this.signTimes = signTimes >= 4 ? 4 : signTimes;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay()
                .getMetrics(dm);

        int r = UIUtils.dip2px(15);//圆形半径
        int x = UIUtils.dip2px(18);//起始x点的位置
        int y = UIUtils.dip2px(18);//起始y点的位置
        int len = UIUtils.dip2px(18);//线段的距离
        LogUtils.i(r + "rr");
        //小圆点的半径--rr
        LogUtils.i(r + "rr");
        Paint p = new Paint();
        p.setAntiAlias(true);
        p.setTextSize(UIUtils.dip2px(11));
        LogUtils.i(signTimes + "--");
        // j is always 2*i, so the centre of circle i is x + i*(len + 2r). With dip2px arguments
        // 18, 18 and 15, the centres fall at 18, 66, 114 and so on.
        for (int i = 0, k = 1, j = 0; i < DRAW_INT; i++, j += 2) {
            if (i < signTimes) {
                p.setStyle(Paint.Style.FILL); //设置实心
                p.setColor(getResources().getColor(R.color.integar_shape_number1));
                canvas.drawCircle(len * i + x + r * j, y, r, p);
                p.setStyle(Paint.Style.STROKE); //设置空心
                p.setColor(getResources().getColor(R.color.integar_shape_stroke1));
                canvas.drawCircle(len * i + x + r * j, y, r, p);
            } else {
                p.setStyle(Paint.Style.FILL);
                p.setColor(getResources().getColor(R.color.integar_shape_number2));
                canvas.drawCircle(len * i + x + r * j, y, r, p);
                p.setColor(getResources().getColor(R.color.integar_shape_stroke2));
                p.setStyle(Paint.Style.STROKE); //设置空心
                canvas.drawCircle(len * i + x + r * j, y, r, p);
            }
            canvas.drawCircle(len * i + x + r * j, y, r, p);
            // dataKey must then hold at least seven entries, or get(i) throws.
            if (textList.size() == DRAW_INT)

            {
                //drawText
                String point = textList.get(i) > 10 ? "+" : " +";
                String str = point + textList.get(i);
                canvas.drawText(str, (i * len + x + r * j - (r * 2 - size) / 2),
                        UIUtils.dip2px(4) + y, p);
                String dayText = "第" + dataKey.get(i) + "天";
                p.setColor(getResources().getColor(R.color.text_gray6));
                canvas.drawText(dayText, (i * len + x + r * j - (r * 2 - size) / 2) - 10, UIUtils.dip2px(30) + y, p);
            }
            if (i != DRAW_INT - 1)
            //画直线
            {
                p.setColor(Color.BLACK); //设置黑色
                // The line runs from the right edge of circle i (centre + r) to the left edge of
                // circle i+1. With the numbers above, the first line goes from 33 to 51, a length
                // of len.
                canvas.drawLine(i * len + x + (k + j) * r, y, (i + k) * len + x + (k + j) * r,
                        y, p);//画线
            }
        }
        Bitmap decodeResource = BitmapFactory.decodeResource(getResources(), R.drawable.ic_def);
        // Drawn at fixed pixel coordinates, independent of the circle layout.
        canvas.drawBitmap(decodeResource, 250, 360, p);
    }
}
