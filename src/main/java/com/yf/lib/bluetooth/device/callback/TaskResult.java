package com.yf.lib.bluetooth.device.callback;

/**
 * Outcome of a [cmd][n] transaction.
 */
public enum TaskResult {
    success, errorTimeout, errorDataFormat, errorCrc, errorBusy, errorDisconnected, errorUnknown
}
