package com.yf.lib.bluetooth.connect;

/**
 * Why a link went down: NONE for a clean close or retry, ERROR for a failure.
 */
public enum DisconnectReason {
    NONE, ERROR
}
