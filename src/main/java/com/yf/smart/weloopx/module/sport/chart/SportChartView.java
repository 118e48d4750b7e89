/*
 * Builds a vertical card in code: a row of two equal-width texts for average and max, then a frame
 * that takes the remaining height and holds a TraceChartView. The text setters return this for
 * chaining, but setTimeRange and setRange return the TraceChartView, so any chain after them
 * continues on the plot. setMode stores the mode and also passes it to the foreground series as
 * its draw type.
 */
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
    private final TraceChartView trace;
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
        // TraceChartView adds its two series into this frame, so the frame has to be created
        // before it.
        trace = new TraceChartView(plot);
        // Height 0 with weight 1 gives the plot all the height the text row leaves.
        addView(plot, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
    }

    public void setMode(int mode) {
        this.mode = mode;
        // The mode number doubles as the ChartSeries type: 0 draws a line, 1 fills an area, and
        // any other value draws a line.
        trace.getSeries().setType(mode);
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

    /** The plot is a TraceChartView; its setters go on from here. */
    public TraceChartView setTimeRange(long start, long end) {
        return trace.setTimeRange(start, end);
    }

    public TraceChartView setRange(SportDetailData.Stats stats) {
        return trace.setRange(stats);
    }

    public ChartSeries getSeries() {
        return trace.getSeries();
    }
}
