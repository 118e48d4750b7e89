package com.yf.lib.ui.views.chart;

/**
 * The transform as ChartDrawers see it; scale is scaleX.
 */
public interface ChartCoordinates extends ChartTransform {

    float scale(float length);
}
