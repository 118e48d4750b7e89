/*
 * Draws a ChartData as a polyline scaled to the view's size, plus full-height vertical lines at
 * its pause marks, all with the one colour given at construction.
 */
package com.yf.smart.weloopx.module.sport.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.yf.smart.weloopx.module.sport.entity.ChartData;

/**
 * Draws a ChartData's points as a line between its x range and y range.
 */
public class ChartDataView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ChartData data;

    public ChartDataView(Context context, ChartData data, int color) {
        super(context);
        this.data = data;
        paint.setColor(color);
        paint.setStrokeWidth(3);
        setBackgroundColor(Color.WHITE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float[] x = data.getXData();
        float[] y = data.getYData();
        // Equal bounds on either axis would make px or py divide by zero, so nothing is drawn
        // then.
        if (x == null || y == null || data.getXMax() == data.getXMin() || data.getYEnd() == data.getYStart()) {
            return;
        }
        float w = getWidth();
        float h = getHeight();
        // Points are paired by index up to the shorter of the two arrays.
        for (int i = 1; i < Math.min(x.length, y.length); i++) {
            canvas.drawLine(px(x[i - 1], w), py(y[i - 1], h), px(x[i], w), py(y[i], h), paint);
        }
        float[] marks = data.getPauseMarks();
        for (int i = 0; marks != null && i < marks.length; i++) {
            canvas.drawLine(px(marks[i], w), 0, px(marks[i], w), h, paint);
        }
    }

    private float px(float x, float w) {
        return (x - data.getXMin()) / (data.getXMax() - data.getXMin()) * w;
    }

    private float py(float y, float h) {
        // y is flipped so that yStart sits at the bottom: with yStart 0, yEnd 200, height 400 and
        // y 50, the result is 400 - 0.25 * 400 = 300.
        return h - (y - data.getYStart()) / (data.getYEnd() - data.getYStart()) * h;
    }
}
