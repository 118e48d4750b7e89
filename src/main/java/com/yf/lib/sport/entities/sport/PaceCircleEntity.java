package com.yf.lib.sport.entities.sport;

/**
 * A per-kilometre circle with the seconds it took.
 */
public class PaceCircleEntity extends com.yf.smart.weloopx.core.model.entity.sport.PaceCircleEntity {

    private int duration;

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }
}
