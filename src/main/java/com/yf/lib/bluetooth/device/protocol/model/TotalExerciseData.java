package com.yf.lib.bluetooth.device.protocol.model;

/**
 * The watch's totals for one day.
 */
public class TotalExerciseData {

    public int stepCount;
    public int distanceInCm;
    public int calories;
    public int totalTimeInMinute;
    public int dayIndex;
    public String memberId;
}
