package com.yf.lib.bluetooth.task;

/**
 * Follows one protocol task run by BluetoothManager.stop.
 */
public interface ProgressListener {

    void onStart();

    void onProgress(long max, long current);

    void onFinish(ResultCode resultCode);
}
