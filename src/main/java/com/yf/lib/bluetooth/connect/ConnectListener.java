package com.yf.lib.bluetooth.connect;

/**
 * Told of every link state change of a connector.
 */
public interface ConnectListener {

    void onConnectionStateChanged(Object deviceId, String deviceAddress, ConnectionState oldState,
                                  ConnectionState newState, DisconnectReason disconnectReason);
}
