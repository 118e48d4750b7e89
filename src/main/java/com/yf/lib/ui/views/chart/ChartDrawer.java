/*
 * A drawer is prepared with the coordinates on each relayout and then drawn; true from
 * onTouchEvent consumes the touch and redraws.
 */
package com.yf.lib.ui.views.chart;

import android.graphics.Canvas;
import android.view.MotionEvent;

/**
 * A layer of an AxisChartView.
 */
public interface ChartDrawer {

    void prepare(ChartCoordinates coordinates);

    void draw(Canvas canvas);

    boolean onTouchEvent(MotionEvent event, AxisChartView view);
}
