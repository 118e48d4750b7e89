package com.yf.lib.ui.views.chart;

/**
 * Points of a ChartView component.
 */
public class ChartElement extends PointSeries {
}
