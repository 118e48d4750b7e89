package com.yf.lib.bluetooth.request;

/**
 * How a request to the watch ended.
 */
public enum ResultCode {
    success, errorNoDevice, errorTimeout, errorCanceled, errorUnknown
}
