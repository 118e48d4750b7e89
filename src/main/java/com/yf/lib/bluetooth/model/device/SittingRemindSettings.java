/*
 * Holds the sitting reminder's on flag, its start and end times, interval, threshold, repeat days
 * and flags as read-only values. This class never assigns them, so a new instance reports false
 * and zeros.
 */
package com.yf.lib.bluetooth.model.device;

/**
 * The sitting reminder sent in A5 0x60.
 */
public class SittingRemindSettings {
    private boolean enabled;
    private int startHour;
    private int startMinute;
    private int endHour;
    private int endMinute;
    private int interval;
    private int threshold;
    /**
     * An int whose bit layout is not defined here.
     */
    private int repeatDays;
    private int flags;

    public boolean isEnabled() {
        return enabled;
    }

    public int getStartHour() {
        return startHour;
    }

    public int getStartMinute() {
        return startMinute;
    }

    public int getEndHour() {
        return endHour;
    }

    public int getEndMinute() {
        return endMinute;
    }

    public int getInterval() {
        return interval;
    }

    public int getThreshold() {
        return threshold;
    }

    public int getRepeatDays() {
        return repeatDays;
    }

    public int getFlags() {
        return flags;
    }
}
