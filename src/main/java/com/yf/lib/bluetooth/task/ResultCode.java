package com.yf.lib.bluetooth.task;

/**
 * Outcome of a protocol task.
 */
public enum ResultCode {
    success, errorUnknown, errorParam, errorUnsupportedCmd, errorNoDevice, errorProtocolNotInstalled
}
