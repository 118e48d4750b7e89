package com.yf.lib.bluetooth.protocol.command.base;

/**
 * Transaction event types under this package's name.
 */
public class ResponseCodes {

    public static boolean isSendResult(int eventType) {
        return com.yf.lib.bluetooth.core.protocol.callback.ResponseCodes.isFinished(eventType);
    }
}
