package com.yf.smart.weloopx.module.device.status;

/**
 * What the bound watch supports, as its handshake reports it.
 */
public final class DeviceStatus {

    private static volatile boolean onceAlarmSupported;

    private DeviceStatus() {
    }

    /** Whether the watch keeps an alarm with no repeat day (rings once). */
    public static boolean supportsOnceAlarm() {
        return onceAlarmSupported;
    }
}
