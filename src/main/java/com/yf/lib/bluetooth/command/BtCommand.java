package com.yf.lib.bluetooth.command;

/**
 * Commands the app hands to the watch through BleDeviceManager.sendCommand.
 */
public enum BtCommand {
    sendMusicInfo
}
