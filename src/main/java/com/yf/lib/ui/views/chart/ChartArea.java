package com.yf.lib.ui.views.chart;

/**
 * The transform as ChartComponents see it.
 */
public interface ChartArea extends ChartTransform {
}
