package com.yf.smart.weloopx.core.model;

/**
 * Settings of the phone-side riding session.
 */
public class SportConfig {

    private static final SportConfig instance = new SportConfig();
    private int connIntervalInSecond = 1;
    private int locationCacheSize = 5;

    public static SportConfig getInstance() {
        return instance;
    }

    public int getConnIntervalInSecond() {
        return connIntervalInSecond;
    }

    /** How many recent fixes the average speed is taken over (at least 1). */
    public int getLocationCacheSize() {
        return locationCacheSize;
    }
}
