package com.yf.lib.ui.views.chart;

import android.graphics.Canvas;
import android.view.MotionEvent;

/**
 * A ChartView layer prepared with the chart area.
 */
public interface ChartComponent {

    void prepare(ChartArea area);

    void draw(Canvas canvas);

    boolean onTouch(MotionEvent event, ChartView view);
}
