/*
 * A serializable lap record that SportExtraDataParser fills with a stroke count and a duration.
 */
package com.yf.lib.sport.entities.sport;

import java.io.Serializable;

/**
 * One swimming lap: its stroke count, duration and pose.
 */
public class SwimLapEntity implements Serializable {

    private int shakeCount;
    private int durationInSecond;
    /**
     * This class has no setter for pose, so a lap built through these methods keeps 0.
     */
    private int pose;

    public int getShakeCount() {
        return shakeCount;
    }

    public void setShakeCount(int shakeCount) {
        this.shakeCount = shakeCount;
    }

    public int getDurationInSecond() {
        return durationInSecond;
    }

    public void setDurationInSecond(int durationInSecond) {
        this.durationInSecond = durationInSecond;
    }

    public int getPose() {
        return pose;
    }
}
