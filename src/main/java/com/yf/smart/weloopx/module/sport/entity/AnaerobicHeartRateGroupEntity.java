/*
 * Holds one session's heart-rate samples as two parallel lists, times in xDatas and values in
 * yDatas, along with start, duration, average, max and a pause list. The sample lists are final
 * and returned as they are, so callers fill them in place and must keep both the same length for
 * index i to pair a time with its value. The pause list, by contrast, can be swapped out through
 * its setter.
 */
package com.yf.smart.weloopx.module.sport.entity;

import com.yf.smart.weloopx.module.sport.activity.ChartHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The heart rate of an anaerobic session: samples (time s, bpm), its pauses and totals.
 */
public class AnaerobicHeartRateGroupEntity {

    private long startTime;
    private int totalDurationInSecond;
    private float average;
    private float max;
    private final List<Long> xDatas = new ArrayList<>();
    private final List<Float> yDatas = new ArrayList<>();
    /**
     * The pause list starts empty rather than null so it can be looped over without a set call;
     * setPauseItemList can still replace it with any list, null included.
     */
    private List<ChartHelper.PauseItem> pauseItemList = new ArrayList<>();

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public int getTotalDurationInSecond() {
        return totalDurationInSecond;
    }

    public void setTotalDurationInSecond(int totalDurationInSecond) {
        this.totalDurationInSecond = totalDurationInSecond;
    }

    public float getAverage() {
        return average;
    }

    public void setAverage(float average) {
        this.average = average;
    }

    public float getMax() {
        return max;
    }

    public void setMax(float max) {
        this.max = max;
    }

    public List<Long> getxDatas() {
        return xDatas;
    }

    public List<Float> getyDatas() {
        return yDatas;
    }

    public List<ChartHelper.PauseItem> getPauseItemList() {
        return pauseItemList;
    }

    public void setPauseItemList(List<ChartHelper.PauseItem> pauseItemList) {
        this.pauseItemList = pauseItemList;
    }
}
