package com.yf.lib.bluetooth.transfer.device.error;

/**
 * A transfer step that could not go on.
 */
public class TransactionException extends com.yf.lib.bluetooth.core.protocol.exception.TransactionException {

    public TransactionException(String message) {
        super(message);
    }

    public TransactionException(Throwable cause) {
        super(cause);
    }
}
