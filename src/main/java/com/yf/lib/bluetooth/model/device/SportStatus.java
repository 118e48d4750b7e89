/*
 * Holds one sport status update as plain mutable state: elapsed duration, riding state, sport mode
 * and distance. Each value is stored and read back unchanged, with no validation.
 */
package com.yf.lib.bluetooth.model.device;

import com.yf.lib.bluetooth.model.RidingState;
import com.yf.lib.bluetooth.model.config.SportMode;

/**
 * Sport status the watch sends in A5 0x64.
 */
public class SportStatus {

    /**
     * Kept as a long, while distance is an int; both are zero until they are set.
     */
    private long duration;
    /**
     * Null until it is set, as is sportMode, so callers reading it must handle null.
     */
    private RidingState ridingState;
    private SportMode sportMode;
    private int distance;

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getDuration() {
        return duration;
    }

    public void setRidingState(RidingState ridingState) {
        this.ridingState = ridingState;
    }

    public RidingState getRidingState() {
        return ridingState;
    }

    public void setSportMode(SportMode sportMode) {
        this.sportMode = sportMode;
    }

    public SportMode getSportMode() {
        return sportMode;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public int getDistance() {
        return distance;
    }
}
