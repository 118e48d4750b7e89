/*
 * Plain holder for one day's heart-rate chart data. Setters fill it and getters read it back, with
 * no checks and no derived values. The list and arrays are kept by reference, exactly as passed
 * in.
 */
package com.yf.smart.weloopx.module.goal.entity;

import com.yf.lib.sport.entities.daily.HeartRateEntity;

import java.util.List;

/**
 * A day's heart rates for the chart: x is the hour of day, y the rate; with max, min and average.
 */
public class HeartRateData {

    private List<HeartRateEntity> heartRates;
    private float[] xValues;
    private float[] yValues;
    /**
     * max, min and average are whole numbers set by whoever builds the data; each is 0 until set.
     */
    private int max;
    private int min;
    private int average;

    public List<HeartRateEntity> getHeartRates() {
        return heartRates;
    }

    public void setHeartRates(List<HeartRateEntity> heartRates) {
        this.heartRates = heartRates;
    }

    public float[] getXValues() {
        return xValues;
    }

    public void setXValues(float[] xValues) {
        this.xValues = xValues;
    }

    public void setYValues(float[] yValues) {
        this.yValues = yValues;
    }

    public int getMax() {
        return max;
    }

    public void setMax(int max) {
        this.max = max;
    }

    public int getMin() {
        return min;
    }

    public void setMin(int min) {
        this.min = min;
    }

    public int getAverage() {
        return average;
    }

    public void setAverage(int average) {
        this.average = average;
    }
}
