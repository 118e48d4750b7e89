/*
 * Gathers the phone's sport figures to return to the watch, as an Attachment that carries the
 * device event it answers. Duration is stored as separate hours, minutes and seconds that are set
 * together in one call. Speed, distance, heart rate and mode each have their own setter, and
 * nothing is validated or normalized.
 */
package com.yf.lib.bluetooth.model.result;

import com.yf.lib.bluetooth.model.Attachment;
import com.yf.lib.bluetooth.model.DeviceEvent;
import com.yf.lib.bluetooth.model.value.SportMode;

/**
 * What the phone answers to the watch's ride data: time, speed, distance, heart rate.
 */
public class SportSummary implements Attachment {

    private DeviceEvent event;
    private int hours;
    private int minutes;
    private int seconds;
    private float speed;
    /**
     * Defaults to ride, so a summary whose mode is never set reports ride rather than null.
     */
    private SportMode mode = SportMode.ride;
    private int distance;
    /**
     * A signed byte, so 200 reads back as -56 unless the caller masks it with 0xff.
     */
    private byte heartRate;

    public void setEvent(DeviceEvent event) {
        this.event = event;
    }

    public DeviceEvent getEvent() {
        return event;
    }

    /**
     * Stores the three parts as given, without carrying, so (0, 90, 0) stays 90 minutes rather
     * than becoming 1 h 30 min.
     */
    public void setDuration(int hours, int minutes, int seconds) {
        this.hours = hours;
        this.minutes = minutes;
        this.seconds = seconds;
    }

    public int getHours() {
        return hours;
    }

    public int getMinutes() {
        return minutes;
    }

    public int getSeconds() {
        return seconds;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public float getSpeed() {
        return speed;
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

    public void setHeartRate(byte heartRate) {
        this.heartRate = heartRate;
    }

    public byte getHeartRate() {
        return heartRate;
    }
}
