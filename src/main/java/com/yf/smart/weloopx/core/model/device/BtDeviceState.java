package com.yf.smart.weloopx.core.model.device;

/**
 * Link state of the bound watch: protocolInstalled means connected and ready for commands.
 */
public enum BtDeviceState {
    disconnected,
    connecting,
    connected,
    protocolInstalled;

    public boolean isConnected() {
        return this == connected || this == protocolInstalled;
    }

    public boolean isInstalled() {
        return this == protocolInstalled;
    }
}
