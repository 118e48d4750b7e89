package com.yf.lib.ui.views.chart;

import android.graphics.Canvas;
import android.view.MotionEvent;

/**
 * A ChartView layer that is handed the transform.
 */
public interface ChartRenderer {

    void setTransform(ChartTransform transform);

    void draw(Canvas canvas);

    boolean onTouch(MotionEvent event, ChartView view);
}
