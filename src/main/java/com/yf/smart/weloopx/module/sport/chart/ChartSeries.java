/*
 * Draws one series of timestamp/value pairs scaled to the view. The x axis spans the time range
 * from setTimeRange, or the data's own first-to-last span when no valid range is set; the y axis
 * runs from zero at the bottom to the series maximum at the top. setData copies both arrays, cut
 * to the shorter length, and every setter redraws. When a finger lifts, the tap's x is turned back
 * into a time using the same span, and the point nearest that time goes to the listener.
 */
package com.yf.smart.weloopx.module.sport.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * One time series drawn over a time range: a line (type 0) or a filled area (type 1). A tap
 * reports the point nearest in time.
 */
public class ChartSeries extends View {

    public static final int TYPE_LINE = 0;
    public static final int TYPE_AREA = 1;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int type = TYPE_LINE;
    /**
     * Both arrays start empty, not null, so pointAt and onDraw can loop over them without null
     * checks.
     */
    private long[] xValues = new long[0];
    private float[] yData = new float[0];
    private long start;
    private long end;
    private OnPointClickListener listener;

    public ChartSeries(Context context) {
        this(context, null);
    }

    public ChartSeries(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStrokeWidth(3);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.rgb(0x5d, 0x88, 0xf9));
    }

    public void setType(int type) {
        this.type = type;
        // An area fills at alpha 0x40, about a quarter opacity; any type other than TYPE_AREA
        // draws as a full-opacity line. Only the alpha changes, so the colour is kept.
        paint.setStyle(type == TYPE_AREA ? Paint.Style.FILL : Paint.Style.STROKE);
        paint.setAlpha(type == TYPE_AREA ? 0x40 : 0xff);
    }

    public void setData(long[] xValues, float[] yData) {
        // With 5 times and 3 values n is 3, so the unmatched tail is dropped; a null array leaves
        // both arrays empty.
        int n = xValues == null || yData == null ? 0 : Math.min(xValues.length, yData.length);
        this.xValues = n == 0 ? new long[0] : java.util.Arrays.copyOf(xValues, n);
        this.yData = n == 0 ? new float[0] : java.util.Arrays.copyOf(yData, n);
        invalidate();
    }

    public void setTimeRange(long start, long end) {
        this.start = start;
        this.end = end;
        invalidate();
    }

    public void setOnPointClickListener(OnPointClickListener listener) {
        this.listener = listener;
    }

    /** The point nearest in time to t, or null without data. */
    public Point pointAt(long t) {
        int best = -1;
        for (int i = 0; i < xValues.length; i++) {
            // The strict < keeps the earlier index on a tie: with times 10 and 20 and t = 15, the
            // point at 10 is returned.
            if (best < 0 || Math.abs(xValues[i] - t) < Math.abs(xValues[best] - t)) {
                best = i;
            }
        }
        return best < 0 ? null : new Point(xValues[best], yData[best]);
    }

    private long spanStart() {
        // The set range counts only when end > start; otherwise the first data time is used, or 0
        // when there is no data.
        return end > start ? start : (xValues.length > 0 ? xValues[0] : 0);
    }

    private long span() {
        // With no range and data times running from 100 to 160 the span is 60; with one point or
        // none it is 1. The floor of 1 keeps the x scaling from dividing by zero or by a negative
        // span.
        long s = end > start ? end - start : (xValues.length > 1 ? xValues[xValues.length - 1] - xValues[0] : 1);
        return Math.max(1, s);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && listener != null && getWidth() > 0) {
            // Example: range 1000 to 1600 on a view 300 px wide, a tap at x = 150 maps to time
            // 1300.
            Point p = pointAt(spanStart() + (long) (event.getX() / getWidth() * span()));
            if (p != null) {
                listener.onPointClisck(p);
            }
            return true;
        }
        // Claiming ACTION_DOWN is what makes Android deliver the later ACTION_UP to this view.
        return event.getAction() == MotionEvent.ACTION_DOWN || super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (xValues.length == 0 || getWidth() == 0) {
            return;
        }
        float max = 0;
        for (float y : yData) {
            max = Math.max(max, y);
        }
        // When no value is above zero, max becomes 1 so the division below never divides by zero.
        max = max <= 0 ? 1 : max;
        Path path = new Path();
        float h = getHeight();
        for (int i = 0; i < xValues.length; i++) {
            float x = (xValues[i] - spanStart()) * getWidth() / (float) span();
            // Example: height 200, max 150 and value 75 give y = 100, the middle of the view.
            float y = h - yData[i] / max * h;
            if (i == 0) {
                // An area starts on the bottom edge under the first point, so its fill reaches
                // down to the axis; a line starts at the first point itself.
                path.moveTo(x, type == TYPE_AREA ? h : y);
            }
            path.lineTo(x, y);
        }
        if (type == TYPE_AREA) {
            // The area drops to the bottom edge under the last point, and close() joins it back to
            // the start, which seals the fill.
            path.lineTo((xValues[xValues.length - 1] - spanStart()) * getWidth() / (float) span(), h);
            path.close();
        }
        canvas.drawPath(path, paint);
    }
}
