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
    private int repeatDays;
    private int flags;

    public SittingRemindSettings setEnabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public SittingRemindSettings setStartHour(int startHour) {
        this.startHour = startHour;
        return this;
    }

    public int getStartHour() {
        return startHour;
    }

    public SittingRemindSettings setStartMinute(int startMinute) {
        this.startMinute = startMinute;
        return this;
    }

    public int getStartMinute() {
        return startMinute;
    }

    public SittingRemindSettings setEndHour(int endHour) {
        this.endHour = endHour;
        return this;
    }

    public int getEndHour() {
        return endHour;
    }

    public SittingRemindSettings setEndMinute(int endMinute) {
        this.endMinute = endMinute;
        return this;
    }

    public int getEndMinute() {
        return endMinute;
    }

    public SittingRemindSettings setInterval(int interval) {
        this.interval = interval;
        return this;
    }

    public int getInterval() {
        return interval;
    }

    public SittingRemindSettings setThreshold(int threshold) {
        this.threshold = threshold;
        return this;
    }

    public int getThreshold() {
        return threshold;
    }

    public SittingRemindSettings setRepeatDays(int repeatDays) {
        this.repeatDays = repeatDays;
        return this;
    }

    public int getRepeatDays() {
        return repeatDays;
    }

    public SittingRemindSettings setFlags(int flags) {
        this.flags = flags;
        return this;
    }

    public int getFlags() {
        return flags;
    }
}
