package com.yf.lib.bluetooth.model.value;

/**
 * The watch's clock, seconds since 2014-01-01 UTC.
 */
public class DeviceTime {

    private int timestamp;

    public void setTimestamp(int timestamp) {
        this.timestamp = timestamp;
    }

    public int getTimestamp() {
        return timestamp;
    }
}
