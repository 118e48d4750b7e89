package com.yf.lib.bluetooth.command;

/**
 * The watch's answer to a command (commands sent so far carry no data back).
 */
public class BleResponse {
}
