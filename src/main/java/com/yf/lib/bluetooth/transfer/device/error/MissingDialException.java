package com.yf.lib.bluetooth.transfer.device.error;

/**
 * A watch-face transfer was started without the face's data.
 */
public class MissingDialException extends TransactionException {

    public MissingDialException(String message) {
        super(message);
    }
}
