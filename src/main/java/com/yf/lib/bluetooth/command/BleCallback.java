package com.yf.lib.bluetooth.command;

/**
 * Told how a command handed to the watch ended.
 */
public interface BleCallback {
    void onResult(ResultCode resultCode, BleResponse response);
}
