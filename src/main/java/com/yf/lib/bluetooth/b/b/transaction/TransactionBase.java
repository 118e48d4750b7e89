package com.yf.lib.bluetooth.b.b.transaction;

/**
 * A transaction that sends one built command and waits for the reply.
 */
public abstract class TransactionBase extends DeviceTransaction {

    protected abstract byte[] buildCommand();

    @Override
    public void start() {
        sendPacketDefault(buildCommand());
    }

    protected void stopTimers() {
        stopAllTimers();
    }
}
