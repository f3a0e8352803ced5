/*
 * Draws a dotted vertical timeline separator whose sizes follow screen density: each dot is 1.5dp
 * in radius, dot centres are 6dp apart, and the colour comes from resources.
 */
package com.health.client.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.health.client.common.R;

/**
 * 时间轴上的竖直点线：沿 View 的高度在水平中间画一列小圆点。
 */
public class PointDividerView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private final float gap;

    public PointDividerView(Context context) {
        this(context, null);
    }

    public PointDividerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        radius = 1.5f * density;
        gap = 6 * density;
        paint.setColor(ContextCompat.getColor(context, R.color.time_line_point));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        // Dots start one radius below the top and stop before one would cross the bottom. For
        // example, at density 2 (radius 3, gap 12) a 40px view gets dots at 3, 15 and 27.
        for (float cy = radius; cy <= getHeight() - radius; cy += gap) {
            canvas.drawCircle(cx, cy, radius, paint);
        }
    }
}
