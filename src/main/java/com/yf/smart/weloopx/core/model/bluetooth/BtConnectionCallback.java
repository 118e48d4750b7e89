package com.yf.smart.weloopx.core.model.bluetooth;

/**
 * Told each time the bound watch's link state changes; host is the watch's address.
 */
public interface BtConnectionCallback {

    void onStateChanged(Object host, BtDeviceState newState);
}
