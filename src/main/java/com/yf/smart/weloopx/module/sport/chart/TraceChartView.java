/*
 * Puts two full-size ChartSeries into a container: the filled range series is added first and the
 * main series second, so the main one is drawn on top. setTimeRange gives both series the same
 * range so their x scales line up, while setData and setRange each fill only one of them from a
 * Stats. Setters return this so calls can be chained.
 */
package com.yf.smart.weloopx.module.sport.chart;

import android.view.View;
import android.view.ViewGroup;

import com.yf.smart.weloopx.module.sport.model.SportDetailData;

/**
 * The trace chart put into a container view: a series over its time range with a range series
 * behind it.
 */
public class TraceChartView {

    private final ChartSeries rangeSeries;
    private final ChartSeries series;

    public TraceChartView(View container) {
        // The container must be a ViewGroup; any other view makes this cast throw
        // ClassCastException.
        ViewGroup group = (ViewGroup) container;
        rangeSeries = new ChartSeries(container.getContext());
        rangeSeries.setType(ChartSeries.TYPE_AREA);
        series = new ChartSeries(container.getContext());
        group.addView(rangeSeries, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        group.addView(series, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public TraceChartView setTimeRange(long start, long end) {
        series.setTimeRange(start, end);
        rangeSeries.setTimeRange(start, end);
        return this;
    }

    public TraceChartView setData(SportDetailData.Stats stats) {
        // Null stats passes nulls, which setData turns into an empty series, clearing the plot.
        series.setData(stats == null ? null : stats.getXValues(), stats == null ? null : stats.getYData());
        return this;
    }

    public TraceChartView setRange(SportDetailData.Stats stats) {
        rangeSeries.setData(stats == null ? null : stats.getXValues(), stats == null ? null : stats.getYData());
        return this;
    }

    public ChartSeries getSeries() {
        return series;
    }

    /**
     * This only redraws both series; their data stays as it was.
     */
    public void refresh() {
        series.invalidate();
        rangeSeries.invalidate();
    }
}
