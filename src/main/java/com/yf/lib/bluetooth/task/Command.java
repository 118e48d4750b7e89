package com.yf.lib.bluetooth.task;

/**
 * What a protocol task asks the device to do.
 */
public enum Command {
    sendFirmware
}
