package com.yf.smart.weloopx.core.unit;

/**
 * Speed units: m/s to km/h, and to pace in seconds per km.
 */
public class UnitConverter {

    public static float convertSpeed(float metersPerSecond) {
        return metersPerSecond * 3.6f;
    }

    /** Seconds per km; 0 for a speed of 0. */
    public static float speedToPace(float metersPerSecond) {
        return metersPerSecond == 0 ? 0 : (int) (1000f / metersPerSecond);
    }
}
