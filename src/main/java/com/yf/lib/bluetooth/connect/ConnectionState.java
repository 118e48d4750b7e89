package com.yf.lib.bluetooth.connect;

/**
 * Link state of one connector.
 */
public enum ConnectionState {
    connecting, connected, disconnected
}
