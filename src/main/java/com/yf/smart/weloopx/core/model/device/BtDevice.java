/*
 * Immutable value holding a watch's address, name, model and link state as passed to the
 * constructor, which BleDeviceManager.getDevice() calls with its current values. isConnected()
 * asks the stored state, so connected and protocolInstalled both count.
 */
package com.yf.smart.weloopx.core.model.device;

import com.yf.lib.bluetooth.device.DeviceModel;

/**
 * A snapshot of the bound watch: address, name, model and link state.
 */
public class BtDevice {

    private final String mac;
    private final String name;
    private final DeviceModel model;
    private final BtDeviceState state;

    public BtDevice(String mac, String name, DeviceModel model, BtDeviceState state) {
        this.mac = mac;
        this.name = name;
        this.model = model;
        this.state = state;
    }

    public String getMac() {
        return mac;
    }

    public String getName() {
        return name;
    }

    public DeviceModel getModel() {
        return model;
    }

    public BtDeviceState getState() {
        return state;
    }

    public boolean isConnected() {
        return state.isConnected();
    }
}
