/*
 * Maps chart points to pixels by linear interpolation from rect to content, and reports density as
 * the dp scale. ChartView fills content from its size and padding, and all of its layers share
 * this one instance.
 */
package com.yf.lib.ui.views.chart;

import android.graphics.PointF;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

/**
 * The one transform of the chart views: a chart rectangle (top may be above or below bottom)
 * stretched over the content rectangle in pixels.
 */
public class ChartLayout implements ChartCoordinates {

    /**
     * The default of top 1 and bottom 0 puts larger y values higher on screen.
     */
    private final RectF rect = new RectF(0, 1, 1, 0);
    private final RectF content = new RectF();
    private float density = 1f;

    public void setDensity(float density) {
        this.density = density;
    }

    public void setRect(RectF rect) {
        this.rect.set(rect);
    }

    public void setContentRect(RectF content) {
        this.content.set(content);
    }

    public void layoutItems() {
    }

    public PointF toScreen(PointF src, PointF dst) {
        if (dst == null) {
            dst = new PointF();
        }
        float w = rect.right - rect.left;
        float h = rect.bottom - rect.top;
        // A rect of zero width or height collapses onto content's left or top instead of dividing
        // by zero. With rect (0,1,1,0) and content (10,20,110,220), the chart point (0.5,0.25)
        // maps to x 10+0.5*100=60 and y 20+(0.25-1)/(-1)*200=170.
        float x = w == 0 ? content.left : content.left + (src.x - rect.left) / w * content.width();
        float y = h == 0 ? content.top : content.top + (src.y - rect.top) / h * content.height();
        dst.set(x, y);
        return dst;
    }

    public float toScreenLength(float length) {
        float w = rect.right - rect.left;
        // The absolute width keeps a length's sign whichever way rect runs; the result is 0 when
        // rect has no width.
        return w == 0 ? 0 : length / Math.abs(w) * content.width();
    }

    @Override
    public PointF mapPoint(PointF src, PointF dst) {
        return toScreen(src, dst);
    }

    @Override
    public List<PointF> mapPoints(List<PointF> points) {
        List<PointF> mapped = new ArrayList<>(points == null ? 0 : points.size());
        if (points != null) {
            for (PointF p : points) {
                mapped.add(toScreen(p, null));
            }
        }
        return mapped;
    }

    @Override
    public float scaleX(float length) {
        return toScreenLength(length);
    }

    @Override
    public float scale(float length) {
        return toScreenLength(length);
    }

    @Override
    public float getScale() {
        return density;
    }

    @Override
    public RectF getBounds() {
        return new RectF(content);
    }
}
