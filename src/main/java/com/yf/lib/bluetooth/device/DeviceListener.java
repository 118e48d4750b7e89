package com.yf.lib.bluetooth.device;

import com.yf.lib.bluetooth.task.DeviceData;

/**
 * Receives data a device delivers outside any transaction.
 */
public interface DeviceListener {

    void onDataReceived(Object device, DeviceData data);
}
