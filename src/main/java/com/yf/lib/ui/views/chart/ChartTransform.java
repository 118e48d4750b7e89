package com.yf.lib.ui.views.chart;

import android.graphics.PointF;
import android.graphics.RectF;

import java.util.List;

/**
 * Maps chart (data) coordinates to the view's pixels.
 */
public interface ChartTransform {

    /** Maps src into dst (a new point when dst is null) and returns it. */
    PointF mapPoint(PointF src, PointF dst);

    List<PointF> mapPoints(List<PointF> points);

    /** A length along x in chart units, in pixels. */
    float scaleX(float length);

    /** Pixels per dp. */
    float getScale();

    /** The pixel rectangle the chart is drawn in. */
    RectF getBounds();
}
