package com.yf.smart.weloopx.core.model.entity.statistics;

import com.yf.lib.util.gson.IsGson;

/**
 * One slot of the sleep chart: the sleep score and the best time to sleep (seconds of the day).
 */
public class StatisticsSleepItemEntity extends IsGson {

    private String happenDate = "";
    private float score;
    private int sleepBestTime;

    public String getHappenDate() {
        return happenDate;
    }

    public void setHappenDate(String happenDate) {
        this.happenDate = happenDate;
    }

    public float getScore() {
        return score;
    }

    public int getSleepBestTime() {
        return sleepBestTime;
    }
}
