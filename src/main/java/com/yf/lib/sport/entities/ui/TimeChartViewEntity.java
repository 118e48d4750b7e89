/*
 * A serializable chart series whose average is stored as given, while getMax and getMin compute
 * the maximum and minimum from yData on every call.
 */
package com.yf.lib.sport.entities.ui;

import java.io.Serializable;

/**
 * A time curve: x in seconds, y values, and their average, maximum and minimum.
 */
public class TimeChartViewEntity implements Serializable {

    private long[] xData;
    private float[] yData;
    private float average;

    public long[] getxData() {
        return xData;
    }

    public void setxData(long[] xData) {
        this.xData = xData;
    }

    public float[] getyData() {
        return yData;
    }

    public void setyData(float[] yData) {
        this.yData = yData;
    }

    public float getAverage() {
        return average;
    }

    public void setAverage(float average) {
        this.average = average;
    }

    public float getMax() {
        float max = 0;
        if (yData != null) {
            for (int i = 0; i < yData.length; i++) {
                // Starting from the first value rather than 0 keeps an all-negative curve correct:
                // {3, -1, 5} gives max 5 and min -1. A null or empty array returns 0.
                max = i == 0 ? yData[i] : Math.max(max, yData[i]);
            }
        }
        return max;
    }

    public float getMin() {
        float min = 0;
        if (yData != null) {
            for (int i = 0; i < yData.length; i++) {
                min = i == 0 ? yData[i] : Math.min(min, yData[i]);
            }
        }
        return min;
    }
}
