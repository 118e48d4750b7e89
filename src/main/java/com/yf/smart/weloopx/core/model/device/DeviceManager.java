package com.yf.smart.weloopx.core.model.device;

/**
 * The device manager under the name this package's callers import.
 */
public final class DeviceManager {

    private DeviceManager() {
    }

    public static com.yf.smart.weloopx.module.device.manager.DeviceManager getInstance() {
        return com.yf.smart.weloopx.module.device.manager.DeviceManager.getInstance();
    }
}
