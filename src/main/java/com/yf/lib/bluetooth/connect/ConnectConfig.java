package com.yf.lib.bluetooth.connect;

/**
 * Retry timing shared by all connectors: 6 s between attempts, 30 s after five drops in a row.
 */
public class ConnectConfig {

    private static final ConnectConfig instance = new ConnectConfig();

    public static ConnectConfig getInstance() {
        return instance;
    }

    public int getRetryIntervalInMs() {
        return 6000;
    }

    /** The retry interval the factory sets last, so the one connectors use. */
    public int getFinalRetryIntervalInMs() {
        return 6000;
    }

    public int getLongRetryIntervalInMs() {
        return 30000;
    }

    public int getTriggerDurationInMs() {
        return 2000;
    }

    public int getTriggerAndConnectGapInMs() {
        return 1000;
    }
}
