package com.yf.smart.weloopx.module.sport.widget;

/**
 * A curve's x values on the chart axis and the index range that is drawn.
 */
public class ChartAxisData {
    public int rangeStart;
    public int rangeEnd;
    public float[] xData;
}
