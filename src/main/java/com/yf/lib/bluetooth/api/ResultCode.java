package com.yf.lib.bluetooth.api;

/**
 * How an upgrade or a dial task ended.
 */
public enum ResultCode {
    success, errorParam, errorBusy, errorUnknown, errorTimeout
}
