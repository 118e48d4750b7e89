package com.yf.lib.bluetooth.core.transmission.error;

/**
 * A packet could not be written to the watch.
 */
public class SendException extends Exception {

    public SendException(String message) {
        super(message);
    }
}
