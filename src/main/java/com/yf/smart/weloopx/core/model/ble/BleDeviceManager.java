package com.yf.smart.weloopx.core.model.ble;

/**
 * The bound watch's manager under the name this package's callers import: the same instance as
 * {@link com.yf.smart.weloopx.core.model.device.BleDeviceManager}.
 */
public final class BleDeviceManager {

    private BleDeviceManager() {
    }

    public static com.yf.smart.weloopx.core.model.device.BleDeviceManager getInstance() {
        return com.yf.smart.weloopx.core.model.device.BleDeviceManager.getInstance();
    }
}
