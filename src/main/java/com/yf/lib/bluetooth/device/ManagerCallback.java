package com.yf.lib.bluetooth.device;

/**
 * Told when a device's protocol is installed (or fails to) and when its connection changes.
 */
public interface ManagerCallback {

    void onProtocolInstalled(Object device, boolean status);

    void onDeviceChanged(Object device);
}
