package com.yf.lib.sport.entities.daily;

import java.io.Serializable;

/**
 * One lap mark of a record: the total distance and duration when the lap ended.
 */
public class LapSpeedEntity implements Serializable {

    private int distanceInCm;
    private int durationInSecond;

    public void setDistanceInCm(int distanceInCm) {
        this.distanceInCm = distanceInCm;
    }

    public int getDurationInSecond() {
        return durationInSecond;
    }

    public void setDurationInSecond(int durationInSecond) {
        this.durationInSecond = durationInSecond;
    }

    public int getCurTotalDistanceInCm() {
        return distanceInCm;
    }

    public int getCurTotalDurationInSecond() {
        return durationInSecond;
    }
}
