package com.yf.lib.bluetooth.device.callback;

/**
 * Told the battery level (0-255) the device reports.
 */
public interface BatteryCallback {

    default void onBatteryRead(int battery) {
    }
}
