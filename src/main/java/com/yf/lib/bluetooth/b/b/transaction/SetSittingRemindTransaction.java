/*
 * Writes sitting-reminder settings to the device as command 96. The command holds an on/off flag,
 * the start and end times, then interval, threshold, repeat-days and flags values. start sends it,
 * calls onSent and arms a short timer. A 3-byte reply ending in 1 reports onSuccess and completes.
 * Anything else reports onError, cancels and stops the timers. Send-result events become onTimeout
 * for subCode -2 or onError for nonzero codes, then pass to the base class.
 */
package com.yf.lib.bluetooth.b.b.transaction;

import android.support.annotation.NonNull;

import com.yf.lib.bluetooth.model.device.SittingRemindSettings;
import com.yf.lib.bluetooth.protocol.command.base.ResponseCodes;
import com.yf.lib.bluetooth.protocol.command.base.TransactionListener;
import com.yf.lib.log.Logger;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class SetSittingRemindTransaction extends DeviceTransaction {

    public interface SittingRemindListener extends TransactionListener {

    }

    private SittingRemindListener listener;

    private SittingRemindSettings settings;

    public SetSittingRemindTransaction(@NonNull SittingRemindSettings settings,
                                       SittingRemindListener listener) {
        this.settings = settings;
        this.listener = listener;
    }

    private byte[] buildCommand() {
        // Eleven bytes are written into a 12-byte buffer, so the last byte is zero. Each getter is
        // cast to a byte, keeping only its low 8 bits. For example, an interval of 300 would be
        // sent as 44.
        ByteBuffer command = ByteBuffer.allocate(12);
        command.order(ByteOrder.LITTLE_ENDIAN);
        command.put((byte) 0xA5);
        command.put((byte) 96);

        command.put(settings.isEnabled() ? (byte) 0x01 : (byte) 0x00);
        command.put((byte) settings.getStartHour());
        command.put((byte) settings.getStartMinute());
        command.put((byte) settings.getEndHour());
        command.put((byte) settings.getEndMinute());
        command.put((byte) settings.getInterval());
        command.put((byte) settings.getThreshold());
        command.put((byte) settings.getRepeatDays());
        command.put((byte) settings.getFlags());

        return command.array();
    }

    /**
     * Success needs exactly three bytes with 0x1 at index 2.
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
        addTimeout();
    }

    @Override
    public void dispatchEvent(int eventCode, int subCode, int requestId, Object... extra) {
        // A subCode of 0 is ignored, -2 is a timeout and any other value is an error. The base
        // class still receives every event.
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
        Logger.info("SetSittingRemindTransaction", " getCommand() addTimeout");

        // Clearing all timers before starting the short timer leaves only that timer running.
        finishCommand();
        startShortTimer();
    }

    protected void finishCommand() {

        stopAllTimers();
    }

}
