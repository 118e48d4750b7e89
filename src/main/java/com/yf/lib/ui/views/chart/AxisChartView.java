/*
 * Lets ChartDrawers be added as layers of a ChartView. addDrawer wraps each drawer in a ChartLayer
 * that forwards prepare, draw and touch; the other methods pass straight to the base class's layer
 * list.
 */
package com.yf.lib.ui.views.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ChartView whose layers are ChartDrawers.
 */
public class AxisChartView extends ChartView {

    public AxisChartView(Context context) {
        this(context, null);
    }

    public AxisChartView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AxisChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Removes every layer, including any added through addRenderer.
     */
    public void clearDrawers() {
        clearLayers();
    }

    public void addDrawer(final ChartDrawer drawer) {
        addLayer(new ChartLayer() {
            @Override
            public void prepare(ChartTransform transform) {
                // The cast holds because ChartView prepares its layers with its ChartLayout, which
                // implements ChartCoordinates.
                drawer.prepare((ChartCoordinates) transform);
            }

            @Override
            public void draw(Canvas canvas) {
                drawer.draw(canvas);
            }

            @Override
            public boolean onTouch(MotionEvent event, ChartView view) {
                return drawer.onTouchEvent(event, AxisChartView.this);
            }
        });
    }

    public void refreshChart() {
        refreshLayers();
    }
}
