package com.yf.lib.bluetooth.connect;

/**
 * One device's link: connect, reconnect, disconnect and release, with its state reported to the listener.
 */
public abstract class Connector {

    protected ConnectListener listener;

    public abstract ConnectionState getConnectionState();

    public abstract boolean connect();

    public abstract boolean reconnect();

    public abstract void disconnect();

    public abstract void release();

    public abstract String getDeviceAddress();

    public ConnectionState getState() {
        return getConnectionState();
    }

    public void close() {
        release();
    }

    public boolean isReady() {
        return getConnectionState() == ConnectionState.connected;
    }
}
