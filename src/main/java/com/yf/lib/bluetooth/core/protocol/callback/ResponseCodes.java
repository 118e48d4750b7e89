/*
 * Only event type 2 marks a transaction's end, and isFinished tests exactly that.
 */
package com.yf.lib.bluetooth.core.protocol.callback;

/**
 * Transaction event types.
 */
public class ResponseCodes {

    public static final int EVENT_FINISHED = 2;

    public static boolean isFinished(int eventType) {
        return eventType == EVENT_FINISHED;
    }
}
