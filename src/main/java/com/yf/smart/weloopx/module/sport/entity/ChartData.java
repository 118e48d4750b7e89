/*
 * Carries what one chart needs as plain fields with setters. Getters exist only for the x and y
 * data, the x and y bounds, the two texts and the pause marks. Nothing is checked or copied:
 * arrays and lists are stored by reference, so changing an array after setting it changes what
 * this object holds. Nothing ties the lengths of related arrays together. ChartFragment reads the
 * primary and secondary texts for a title row before passing the whole object to a ChartDataView.
 */
package com.yf.smart.weloopx.module.sport.entity;

import android.graphics.PointF;

import java.util.List;

/**
 * One chart: its axis, ticks, data and the two texts shown with it.
 */
public class ChartData {

    private float[] positions;
    private String[] labels;
    /**
     * xData and yData pair by index; setting one does not check it against the other's length.
     */
    private float[] xData;
    private float[] yData;
    /**
     * The bounds are plain floats that default to 0, so bounds that are never set both read as 0.
     */
    private float xMin;
    private float xMax;
    private float yStart;
    private float yEnd;
    private float[] xRange;
    /**
     * ChartFragment joins these two texts into the title row, so a null text there prints as
     * "null".
     */
    private String primaryText;
    private String secondaryText;
    /**
     * Tick values and tick texts are kept as separate arrays for each axis; no length match
     * between them is enforced.
     */
    private float[] yTickValues;
    private String[] yTickTexts;
    private float[] xTickValues;
    private String[] xTickTexts;
    private PointF[] yTickPoints;
    private List<PointF> chartPoints;
    private List<PointF> dataPoints;
    private String[] dataTexts;
    private float[] pauseMarks;
    /**
     * ChartHelper.buildPauseItems gives pauseTime and resumeTime the same value, the sport second
     * the pause began at, because paused seconds are left off the axis. Example: start 1000 with
     * pauses 1060 to 1090 and 1200 to 1210 gives 60 and then 1200 - 1000 - 30 = 170.
     */
    private float[] pauseTimes;
    private float[] resumeTimes;
    /**
     * Defaults to false until setAdjustYMin is called.
     */
    private boolean adjustYMin;
    private PointF xAxisEnd;
    private PointF yAxisBase;

    public void setPositions(float[] positions) {
        this.positions = positions;
    }

    public void setLabels(String[] labels) {
        this.labels = labels;
    }

    public void setXData(float[] xData) {
        this.xData = xData;
    }

    public float[] getXData() {
        return xData;
    }

    public void setYData(float[] yData) {
        this.yData = yData;
    }

    public float[] getYData() {
        return yData;
    }

    public void setXMin(float xMin) {
        this.xMin = xMin;
    }

    public float getXMin() {
        return xMin;
    }

    public void setXMax(float xMax) {
        this.xMax = xMax;
    }

    public float getXMax() {
        return xMax;
    }

    public void setYStart(float yStart) {
        this.yStart = yStart;
    }

    public float getYStart() {
        return yStart;
    }

    public void setYEnd(float yEnd) {
        this.yEnd = yEnd;
    }

    public float getYEnd() {
        return yEnd;
    }

    public void setXRange(float[] xRange) {
        this.xRange = xRange;
    }

    public void setPrimaryText(String primaryText) {
        this.primaryText = primaryText;
    }

    public String getPrimaryText() {
        return primaryText;
    }

    public void setSecondaryText(String secondaryText) {
        this.secondaryText = secondaryText;
    }

    public String getSecondaryText() {
        return secondaryText;
    }

    public void setYTickValues(float[] yTickValues) {
        this.yTickValues = yTickValues;
    }

    public void setYTickTexts(String[] yTickTexts) {
        this.yTickTexts = yTickTexts;
    }

    public void setXTickValues(float[] xTickValues) {
        this.xTickValues = xTickValues;
    }

    public void setXTickTexts(String[] xTickTexts) {
        this.xTickTexts = xTickTexts;
    }

    public void setYTickPoints(PointF[] yTickPoints) {
        this.yTickPoints = yTickPoints;
    }

    public void setChartPoints(List<PointF> chartPoints) {
        this.chartPoints = chartPoints;
    }

    public void setDataPoints(List<PointF> dataPoints) {
        this.dataPoints = dataPoints;
    }

    public void setDataTexts(String[] dataTexts) {
        this.dataTexts = dataTexts;
    }

    public void setPauseMarks(float[] pauseMarks) {
        this.pauseMarks = pauseMarks;
    }

    public float[] getPauseMarks() {
        return pauseMarks;
    }

    public void setPauseTimes(float[] pauseTimes) {
        this.pauseTimes = pauseTimes;
    }

    public void setResumeTimes(float[] resumeTimes) {
        this.resumeTimes = resumeTimes;
    }

    public void setAdjustYMin(boolean adjustYMin) {
        this.adjustYMin = adjustYMin;
    }

    public void setXAxisEnd(PointF xAxisEnd) {
        this.xAxisEnd = xAxisEnd;
    }

    public void setYAxisBase(PointF yAxisBase) {
        this.yAxisBase = yAxisBase;
    }
}
