package com.yf.smart.weloopx.module.sport.chart;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yf.smart.weloopx.module.sport.model.SportDetailData;

/**
 * A chart card: average and max as text above a series, with an optional range series behind it.
 */
public class SportChartView extends LinearLayout {

    private final TextView averageView;
    private final TextView maxView;
    private final ChartSeries rangeSeries;
    private final ChartSeries series;
    private int mode;

    public SportChartView(Context context) {
        this(context, null);
    }

    public SportChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LinearLayout texts = new LinearLayout(context);
        averageView = new TextView(context);
        maxView = new TextView(context);
        texts.addView(averageView, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        texts.addView(maxView, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        addView(texts);
        FrameLayout plot = new FrameLayout(context);
        rangeSeries = new ChartSeries(context);
        rangeSeries.setType(ChartSeries.TYPE_AREA);
        series = new ChartSeries(context);
        plot.addView(rangeSeries);
        plot.addView(series);
        addView(plot, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
    }

    public void setMode(int mode) {
        this.mode = mode;
        series.setType(mode);
    }

    public int getMode() {
        return mode;
    }

    public SportChartView setAverage(String average) {
        averageView.setText(average);
        return this;
    }

    public SportChartView setMax(String max) {
        maxView.setText(max);
        return this;
    }

    public SportChartView setTimeRange(long start, long end) {
        series.setTimeRange(start, end);
        rangeSeries.setTimeRange(start, end);
        return this;
    }

    public SportChartView setData(SportDetailData.Stats stats) {
        series.setData(stats == null ? null : stats.getXValues(), stats == null ? null : stats.getYData());
        return this;
    }

    public SportChartView setRange(SportDetailData.Stats stats) {
        rangeSeries.setData(stats == null ? null : stats.getXValues(), stats == null ? null : stats.getYData());
        return this;
    }

    public ChartSeries getSeries() {
        return series;
    }

    public void refresh() {
        series.invalidate();
        rangeSeries.invalidate();
    }
}
