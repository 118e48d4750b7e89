/*
 * Holds one alarm's hour, minute, seven weekday flags and its active and available states; isValid
 * checks only the time, and toString formats it for logs.
 */
package com.yf.lib.bluetooth.model.value;

/**
 * One alarm or reminder slot of the watch.
 */
public class Alarm {

    private int hour;
    private int minute;
    /**
     * Fixed at seven entries, so setWeekday with a day outside 0 to 6 throws
     * ArrayIndexOutOfBoundsException.
     */
    private final boolean[] weekdays = new boolean[7];
    private boolean active;
    private boolean available;

    public void setHour(int hour) {
        this.hour = hour;
    }

    public void setMinute(int minute) {
        this.minute = minute;
    }

    public void setWeekday(int day, boolean on) {
        weekdays[day] = on;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setAvailable(boolean available) {
        this.available = available;
    }

    public int getHour() {
        return hour;
    }

    public int getMinute() {
        return minute;
    }

    public boolean isAvailable() {
        return available;
    }

    public boolean isValid() {
        // Hour 24, minute 60 or any negative value fails; the weekday and state flags are not
        // checked.
        return hour >= 0 && hour < 24 && minute >= 0 && minute < 60;
    }

    @Override
    public String toString() {
        // Locale.US keeps the digits ASCII; an inactive alarm at hour 7, minute 5 prints as
        // 07:05(off).
        return String.format(java.util.Locale.US, "%02d:%02d%s", hour, minute, active ? "" : "(off)");
    }
}
