/*
 * Holds the phone's sport figures for the watch as plain values: state, heart rate, cadence,
 * calories, speed and distance, with no checks on any of them.
 */
package com.yf.lib.bluetooth.model.sport;

/**
 * The phone's sport figures answered to the watch's A5 sport status.
 */
public class SportSummary {

    private int state;
    private int heartRate;
    /**
     * This class never assigns cadence or calories, so a new instance reports zero for both.
     */
    private int cadence;
    private int calories;
    private float speed;
    private int distance;

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getHeartRate() {
        return heartRate;
    }

    public void setHeartRate(int heartRate) {
        this.heartRate = heartRate;
    }

    public int getCadence() {
        return cadence;
    }

    public int getCalories() {
        return calories;
    }

    public float getSpeed() {
        return speed;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public int getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }
}
