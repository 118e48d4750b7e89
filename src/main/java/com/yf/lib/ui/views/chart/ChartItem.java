/*
 * An item is handed a ChartLayout, draws itself and may consume touches; by default update just
 * hands the layout over again through setChartLayout.
 */
package com.yf.lib.ui.views.chart;

import android.graphics.Canvas;
import android.view.MotionEvent;

/**
 * An item of a YFChartView.
 */
public interface ChartItem {

    void setChartLayout(ChartLayout layout);

    default void update(ChartLayout layout) {
        setChartLayout(layout);
    }

    void draw(Canvas canvas);

    boolean onTouch(MotionEvent event, YFChartView view);
}
