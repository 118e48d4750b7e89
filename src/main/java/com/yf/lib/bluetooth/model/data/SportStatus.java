/*
 * Holds one ride or run update as plain mutable state: a timestamp, the sport kind, a distance and
 * a device event. Each setter stores its value unchanged and its getter returns it, with no checks
 * or conversions.
 */
package com.yf.lib.bluetooth.model.data;

import com.yf.lib.bluetooth.model.DeviceEvent;
import com.yf.lib.bluetooth.model.value.SportMode;

/**
 * Ride/run data the watch sends (command 0x06).
 */
public class SportStatus {

    private long timestamp;
    /**
     * Null until setMode is called, as is event, so readers must handle null.
     */
    private SportMode mode;
    private int distance;
    private DeviceEvent event;

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setMode(SportMode mode) {
        this.mode = mode;
    }

    public SportMode getMode() {
        return mode;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public int getDistance() {
        return distance;
    }

    public void setEvent(DeviceEvent event) {
        this.event = event;
    }

    public DeviceEvent getEvent() {
        return event;
    }
}
