/*
 * Turns a heart-rate setting on or off with an 8-byte command 98: 0xA5, 98, a flag byte of 1 or 0,
 * then five zero bytes. start sends it, calls onSent and arms a short timer. Only a 3-byte reply
 * whose third byte is 1 reports onSuccess and completes. Other replies report onError, cancel and
 * stop the timers, and dispatchEvent maps send results to onTimeout or onError.
 */
package com.yf.lib.bluetooth.b.b.transaction;

import com.yf.lib.bluetooth.protocol.command.base.ResponseCodes;
import com.yf.lib.bluetooth.protocol.command.base.TransactionListener;
import com.yf.lib.log.Logger;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class SetHeartRateTransaction extends DeviceTransaction {

    private byte enabledFlag;
    /**
     * Five zero bytes fill the rest of the 8-byte command after the flag. The array is static and
     * is not written by this class.
     */
    private static byte[] zeroPayload = new byte[]{0, 0, 0, 0, 0};

    public interface HeartRateListener extends TransactionListener {

    }

    private HeartRateListener listener;

    public SetHeartRateTransaction(boolean enabledFlag, HeartRateListener listener) {
        this.enabledFlag = enabledFlag ? (byte) 0x01 : (byte) 0x00;
        this.listener = listener;
    }

    /**
     * The reply must be exactly three bytes with 0x1 last, so any other length fails.
     */
    private boolean isSuccess(byte[] value) {
        return value.length == 3 && value[2] == 0x1;
    }

    @Override
    public void handleResponse(byte[] value, Object... extra) {

        if (isSuccess(value)) {
            if (listener != null) {
                listener.onSuccess();
            }
            complete();
        } else {
            if (listener != null) {
                listener.onError();
            }
            cancel();
            finishCommand();
        }
    }

    @Override
    public void start() {
        sendPacketDefault(buildCommand());
        if (listener != null) {
            listener.onSent();
        }
        addTimeout();
    }

    @Override
    public void dispatchEvent(int eventCode, int subCode, int requestId, Object... extra) {
        // A send-result subCode of -2 means timeout and 0 means nothing to report. Every other
        // value is an error, and the base class still receives the event.
        if (ResponseCodes.isSendResult(eventCode) && (listener != null)) {
            switch (subCode) {
                case -2:
                    listener.onTimeout();
                    break;
                case 0:
                    break;
                default:
                    listener.onError();
                    break;
            }
        }
        super.dispatchEvent(eventCode, subCode, requestId, extra);
    }

    private byte[] buildCommand() {
        ByteBuffer command = ByteBuffer.allocate(8);
        command.order(ByteOrder.LITTLE_ENDIAN);
        command.put((byte) 0xA5);
        command.put((byte) 98);

        command.put(enabledFlag);
        command.put(zeroPayload);
        return command.array();
    }

    protected void addTimeout() {
        Logger.info("SetHeartRateTransaction", " getCommand() addTimeout");

        // All timers are cleared first so that only the short timer runs.
        finishCommand();
        startShortTimer();
    }

    protected void finishCommand() {

        stopAllTimers();
    }
}
