package com.yf.lib.bluetooth.command;

/**
 * How a command handed to the watch ended.
 */
public enum ResultCode {
    success, errorNoDevice, errorUnknown
}
