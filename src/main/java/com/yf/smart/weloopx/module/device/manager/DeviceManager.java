package com.yf.smart.weloopx.module.device.manager;

import com.yf.gattlib.core.BroadcastManager;
import com.yf.lib.log.Logger;
import com.yf.smart.weloopx.core.model.device.BleDeviceManager;
import com.yf.smart.weloopx.core.model.device.BtDevice;

/**
 * The device module's entry for screens: the bound watch and a refresh request, which it sends as
 * the named event {@link #EVENT_REFRESH} for the device layer.
 */
public class DeviceManager {

    public static final String EVENT_REFRESH = "device_refresh";
    private static final String TAG = "DeviceManager";
    private static final DeviceManager instance = new DeviceManager();

    /** The watch's work state as last reported; 0 is idle. */
    public static volatile int workState = 0;

    public static DeviceManager getInstance() {
        return instance;
    }

    public BtDevice getDevice() {
        return BleDeviceManager.getInstance().getDevice();
    }

    public void refresh() {
        if (!BleDeviceManager.getInstance().getDeviceState().isInstalled()) {
            Logger.info(TAG, "refresh skipped, no ready device");
            return;
        }
        BroadcastManager.getInstance().send(EVENT_REFRESH, new Object[0]);
    }
}
