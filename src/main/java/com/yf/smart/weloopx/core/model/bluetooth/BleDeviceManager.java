/*
 * Forwards to the device package's manager and wraps each registered listener in an adapter that
 * converts the state enum by name. The adapter is remembered per listener, so unregistering that
 * listener removes the exact adapter the device manager holds.
 */
package com.yf.smart.weloopx.core.model.bluetooth;

import com.yf.smart.weloopx.core.model.device.BtDevice;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * This package's face of {@link com.yf.smart.weloopx.core.model.device.BleDeviceManager}: the same
 * watch and state, with callbacks given this package's state type.
 */
public class BleDeviceManager {

    private static final BleDeviceManager instance = new BleDeviceManager();
    /**
     * Keyed by the caller's listener. The value is the lambda handed on, which is the only object
     * the device manager knows.
     */
    private final Map<BtConnectionCallback, com.yf.smart.weloopx.core.model.device.BtConnectionCallback> adapters =
            new ConcurrentHashMap<>();

    public static BleDeviceManager getInstance() {
        return instance;
    }

    private static com.yf.smart.weloopx.core.model.device.BleDeviceManager target() {
        return com.yf.smart.weloopx.core.model.device.BleDeviceManager.getInstance();
    }

    public void registerCallback(final BtConnectionCallback callback) {
        // A listener that is already registered is ignored, so it hears each change once.
        if (callback == null || adapters.containsKey(callback)) {
            return;
        }
        com.yf.smart.weloopx.core.model.device.BtConnectionCallback adapter =
                (host, newState) -> callback.onStateChanged(host, BtDeviceState.of(newState));
        adapters.put(callback, adapter);
        target().registerCallback(adapter);
    }

    public void unregisterCallback(BtConnectionCallback callback) {
        if (callback == null) {
            return;
        }
        // Removing the entry here is what lets the same listener register again later.
        com.yf.smart.weloopx.core.model.device.BtConnectionCallback adapter = adapters.remove(callback);
        if (adapter != null) {
            target().unregisterCallback(adapter);
        }
    }

    public BtDeviceState getDeviceState() {
        return BtDeviceState.of(target().getDeviceState());
    }

    public BtDevice getDevice() {
        return target().getDevice();
    }
}
