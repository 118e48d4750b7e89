/*
 * Holds a start and an end time of day as four ints, with setters that return this so they chain.
 * It offers two checks: one that all parts are in range, and one for a zero-length range.
 */
package com.yf.lib.bluetooth.model.value;

/**
 * A start-end time range (do-not-disturb, sedentary, highlight).
 */
public class DisplaySettings {

    private int startHour;
    private int startMinute;
    private int endHour;
    private int endMinute;

    public DisplaySettings setStartHour(int startHour) {
        this.startHour = startHour;
        return this;
    }

    public DisplaySettings setStartMinute(int startMinute) {
        this.startMinute = startMinute;
        return this;
    }

    public DisplaySettings setEndHour(int endHour) {
        this.endHour = endHour;
        return this;
    }

    public DisplaySettings setEndMinute(int endMinute) {
        this.endMinute = endMinute;
        return this;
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

    /**
     * All four parts must be in range: 23:59 passes, but 24:00 fails because hours stop at 23.
     */
    public boolean isValidTime() {
        return startHour >= 0 && startHour < 24 && endHour >= 0 && endHour < 24
                && startMinute >= 0 && startMinute < 60 && endMinute >= 0 && endMinute < 60;
    }

    /**
     * True when start and end match exactly, such as 22:00 to 22:00; it does not check that the
     * times are valid.
     */
    public boolean isEqualTime() {
        return startHour == endHour && startMinute == endMinute;
    }
}
