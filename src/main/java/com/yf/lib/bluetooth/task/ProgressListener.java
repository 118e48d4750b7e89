package com.yf.lib.bluetooth.task;

/**
 * Follows one protocol task run by BluetoothManager.stop.
 */
public interface ProgressListener {

    void onStart();

    void onProgress(long max, long current);

    void onFinish(ResultCode resultCode);

    /** The task to run. */
    Task getTask();

    /** Given what runs the task, so that it can be cancelled. */
    void attach(com.yf.lib.bluetooth.api.Cancelable running);
}
