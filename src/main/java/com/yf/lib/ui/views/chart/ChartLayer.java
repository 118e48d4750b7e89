package com.yf.lib.ui.views.chart;

import android.graphics.Canvas;
import android.view.MotionEvent;

/**
 * One drawing layer of a ChartView.
 */
public interface ChartLayer {

    void prepare(ChartTransform transform);

    void draw(Canvas canvas);

    boolean onTouch(MotionEvent event, ChartView view);
}
