package com.yf.lib.bluetooth.core.protocol.exception;

/**
 * A transaction could not handle what it got.
 */
public class TransactionException extends Exception {

    public TransactionException(String message) {
        super(message);
    }

    public TransactionException(Throwable cause) {
        super(cause);
    }
}
