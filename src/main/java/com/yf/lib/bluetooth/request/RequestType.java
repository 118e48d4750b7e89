package com.yf.lib.bluetooth.request;

/**
 * Requests the app hands to the watch through BleDeviceManager.sendRequest.
 */
public enum RequestType {
    sendGpsLocation
}
