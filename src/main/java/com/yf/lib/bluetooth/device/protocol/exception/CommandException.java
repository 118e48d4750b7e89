package com.yf.lib.bluetooth.device.protocol.exception;

/**
 * A protocol task came without the data its command needs.
 */
public class CommandException extends Exception {

    public CommandException() {
    }
}
