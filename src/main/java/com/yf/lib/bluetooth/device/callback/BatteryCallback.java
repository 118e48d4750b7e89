package com.yf.lib.bluetooth.device.callback;

/**
 * Told the battery level (0-255) the device reports, or a Task's progress and end.
 */
public interface BatteryCallback {

    default void onBatteryRead(int battery) {
    }

    /** A Task's bytes done out of total. */
    default void onProgress(long current, long total) {
    }

    /** How a Task ended, with its result. */
    default void onResult(TaskResult result, Object value) {
    }

    /** A Task ended, after onResult. */
    default void onFinish() {
    }
}
