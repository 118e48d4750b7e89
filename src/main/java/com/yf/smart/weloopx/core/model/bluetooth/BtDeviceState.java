package com.yf.smart.weloopx.core.model.bluetooth;

/**
 * The link states of {@link com.yf.smart.weloopx.core.model.device.BtDeviceState}, by the same names,
 * for this package's callers.
 */
public enum BtDeviceState {
    disconnected,
    connecting,
    connected,
    protocolInstalled;

    public static BtDeviceState of(com.yf.smart.weloopx.core.model.device.BtDeviceState state) {
        return valueOf(state.name());
    }

    public boolean isConnected() {
        return this == connected || this == protocolInstalled;
    }

    public boolean isInstalled() {
        return this == protocolInstalled;
    }
}
