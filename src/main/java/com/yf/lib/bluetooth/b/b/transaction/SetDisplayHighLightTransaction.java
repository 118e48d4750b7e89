/*
 * Sends the device an 8-byte command 97 that turns a display setting on or off for a start-to-end
 * time window. It reports progress through HighLightListener. start sends the packet, calls
 * onSent, then arms a short timer. A 3-byte reply whose third byte is 1 completes the transaction.
 * Any other reply reports onError, cancels and stops the timers. Send-result events are also
 * mapped to listener callbacks before the base class handles them.
 */
package com.yf.lib.bluetooth.b.b.transaction;

import com.yf.lib.bluetooth.protocol.command.base.ResponseCodes;
import com.yf.lib.bluetooth.model.value.DisplaySettings;
import com.yf.lib.crypto.ByteUtil;
import com.yf.lib.log.Logger;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class SetDisplayHighLightTransaction extends DeviceTransaction {

    private HighLightListener listener;

    private boolean enabled;
    private final DisplaySettings config;

    public SetDisplayHighLightTransaction(boolean isOn, DisplaySettings config, HighLightListener listener) {
        if (config != null) {
            this.config = config;
        } else {
            // Without a config, the window defaults to 08:00 through 18:00.
            this.config = new DisplaySettings().setStartHour(8).setStartMinute(0).setEndHour(18).setEndMinute(0);
        }
        this.enabled = isOn;
        this.listener = listener;
    }

    private byte[] buildCommand() {
        // Only seven bytes are written, so the eighth byte stays zero. Each time value is cast to
        // a byte, so only its low 8 bits are sent.
        ByteBuffer command = ByteBuffer.allocate(8);
        command.order(ByteOrder.LITTLE_ENDIAN);
        command.put((byte) 0xA5);
        command.put((byte) 97);

        command.put((byte) (enabled ? 1 : 0));
        command.put((byte) config.getStartHour());
        command.put((byte) config.getStartMinute());
        command.put((byte) config.getEndHour());
        command.put((byte) config.getEndMinute());
        return command.array();
    }

    /**
     * The reply must be exactly three bytes with 0x1 in the third byte, so a longer reply counts
     * as failure.
     */
    private boolean isSuccess(byte[] value) {
        return value.length == 3 && value[2] == 0x1;
    }

    @Override
    public void handleResponse(byte[] value, Object... extra) {

        Logger.info("SetDisplayHighLightTransaction", ByteUtil.bytesToHex(value));
        if (isSuccess(value)) {
            if (listener != null) {
                listener.onConfigured(enabled, config);
            }
            complete();
        } else {
            if (listener != null) {
                listener.onError();
            }
            // On failure the transaction is cancelled and its timers are stopped.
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
        // addTimeout runs after the send and after onSent.
        addTimeout();
    }

    @Override
    public void dispatchEvent(int eventCode, int subCode, int requestId, Object... extra) {
        // A send-result subCode of -2 reports a timeout and 0 reports nothing. Any other value
        // reports an error. super.dispatchEvent runs in every case.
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

    protected void addTimeout() {
        Logger.info("SetDisplayHighLightTransaction", " getCommand() addTimeout");

        // All timers are stopped before the short timer starts, so only that timer is running
        // afterwards.
        finishCommand();
        startShortTimer();
    }

    protected void finishCommand() {

        stopAllTimers();
    }

    public interface HighLightListener {
        void onSent();

        void onConfigured(boolean isOn, DisplaySettings settings);

        void onTimeout();

        void onError();
    }
}
