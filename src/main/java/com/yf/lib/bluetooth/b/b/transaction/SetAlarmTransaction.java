/*
 * Builds the alarm packet from an AlarmRequest, sends it, and tells the optional listener it was
 * sent. The reply or the short timer then ends the transaction. The ending event is turned into
 * onSuccess, onTimeout or onError for the listener before normal dispatch continues.
 */
package com.yf.lib.bluetooth.b.b.transaction;

import com.yf.lib.bluetooth.protocol.command.base.ResponseCodes;
import com.yf.lib.bluetooth.protocol.command.base.TransactionListener;
import com.yf.lib.bluetooth.protocol.request.AlarmRequest;

/**
 * Writes one alarm slot: [A5,63,slot,hour (bit 7 set when off),minute,week mask,0,0]; the watch
 * answers [A5,63,01] when it kept it.
 */
public class SetAlarmTransaction extends DeviceTransaction {

    public static final int COMMAND = 0x63;

    private final AlarmRequest request;
    private final TransactionListener listener;

    public SetAlarmTransaction(AlarmRequest request, TransactionListener listener) {
        this.request = request;
        this.listener = listener;
        setName("SetAlarm");
    }

    byte[] buildCommand() {
        AlarmRequest.Alarm alarm = request.getAlarm();
        // Bit 7 of the hour byte marks an alarm that is off: hour 7 disabled becomes 0x87, while
        // enabled it stays 0x07. Every field is cast to a byte, so only its low 8 bits are kept.
        // For example, slot 2 at 07:30, enabled, with week mask 0x1F gives
        // [A5,63,02,07,1E,1F,00,00].
        int hour = alarm.getHour() | (alarm.isEnabled() ? 0 : 0x80);
        return new byte[]{(byte) 0xA5, (byte) COMMAND, (byte) request.getAlarmId(), (byte) hour,
                (byte) alarm.getMinute(), (byte) alarm.getWeekMask(), 0, 0};
    }

    @Override
    public void start() {
        sendPacketDefault(buildCommand());
        if (listener != null) {
            // onSent fires as soon as the write has been requested, before any reply arrives.
            listener.onSent();
        }
        startShortTimer();
    }

    @Override
    public void handleResponse(byte[] value, Object... extra) {
        // Only a three-byte reply whose third byte is 1 counts as kept. A reply of [A5,63,00], or
        // any longer packet, exits with -1.
        if (value.length == 3 && value[2] == 0x1) {
            complete();
        } else {
            exit(-1);
        }
    }

    @Override
    protected void onTimeout(String timerName, long seconds) {
        exit(-2);
    }

    @Override
    public void dispatchEvent(int eventCode, int subCode, int requestId, Object... extra) {
        // subCode 0 is reported as success, and -2 (the code onTimeout passes to exit) as a
        // timeout. Any other code, such as the -1 from a rejected reply, is reported as an error.
        // The superclass still receives the event afterwards.
        if (ResponseCodes.isSendResult(eventCode) && listener != null) {
            if (subCode == 0) {
                listener.onSuccess();
            } else if (subCode == -2) {
                listener.onTimeout();
            } else {
                listener.onError();
            }
        }
        super.dispatchEvent(eventCode, subCode, requestId, extra);
    }
}
