package com.yf.lib.ui.views.chart;

/**
 * Points of a YFChartView item.
 */
public class ChartSeries extends PointSeries {
}
