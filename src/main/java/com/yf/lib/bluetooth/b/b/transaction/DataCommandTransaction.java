/*
 * A two-packet exchange. start sends the header, then the payload when it isn't empty, and arms
 * the short timer. Any reply completes the transaction, and a timeout exits it with -2.
 */
package com.yf.lib.bluetooth.b.b.transaction;

/**
 * Sends a header then a payload and completes on the reply.
 */
public abstract class DataCommandTransaction extends DeviceTransaction {

    protected abstract byte[] getHeader();

    protected abstract byte[] getPayload();

    @Override
    public void start() {
        sendPacketDefault(getHeader());
        byte[] payload = getPayload();
        if (payload != null && payload.length > 0) {
            sendPacketDefault(payload);
        }
        startShortTimer();
    }

    @Override
    public void onValueReceived(byte[] value, Object... params) {
        // The reply's contents are not checked, so any packet routed here counts as success.
        complete();
    }

    @Override
    protected void onTimeout(String from, long seconds) {
        exit(-2);
    }
}
