package com.yf.lib.bluetooth.result;

/**
 * Outcome of a data sync.
 */
public enum ResultCode {
    success, errorUnknown, runningTraining, ridingMode
}
