package com.yf.smart.weloopx.module.sport.chart;

/**
 * A point of a chart series: its time (s) and value.
 */
public class Point {
    public long t;
    public float v;

    public Point(long t, float v) {
        this.t = t;
        this.v = v;
    }
}
