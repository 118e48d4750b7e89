/*
 * Requests a block of device state over Bluetooth and passes the reassembled reply to a callback.
 * buildCommand builds a little-endian request and arms the long timer. The request holds the
 * current local time, the vendor, product and version values, the time zone offset, two parameter
 * bytes and two flags. Every incoming packet restarts that timer. The first packet carries the
 * payload length in byte 2, and packets are appended into one buffer until it is full; the
 * callback then gets the whole array and the transaction exits. If the timer fires first, the
 * callback's onTimeout runs and the transaction also exits through exitSuccess.
 */
package com.yf.lib.bluetooth.b.b.transaction;

import com.yf.lib.bluetooth.device.TimeZoneUtil;
import com.yf.lib.crypto.ByteUtil;
import com.yf.lib.log.Logger;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.Calendar;

public class GetDeviceStateNewTransaction extends TransactionBase {

    private static final String TAG = "GetDeviceStateNewTransaction";

    private int vendorId;
    private int productId;
    private int version;
    private boolean enableFlag1;
    private byte param1;
    private byte param2;
    private boolean enableFlag2;
    private DeviceStateCallback callback;

    public interface DeviceStateCallback {

        void onReceived(byte[] data);

        void onTimeout();
    }

    public GetDeviceStateNewTransaction(int vendorId, int productId, int version, byte optionalByte,
                                        byte param1, byte param2, boolean enableFlag1, boolean enableFlag2,
                                        DeviceStateCallback callback) {
        this.vendorId = vendorId;
        this.productId = productId;
        this.version = version;
        this.enableFlag1 = enableFlag1;
        this.param1 = param1;
        this.param2 = param2;
        this.enableFlag2 = enableFlag2;
        this.callback = callback;
        this.optionalByte = optionalByte;
    }

    private int state;
    /**
     * Collects the reply payload. It is allocated only while null, from the first packet's length,
     * and is not set back to null here.
     */
    private ByteBuffer dataBuffer;
    /**
     * Appended as the last request byte unless it equals -1, which marks it as absent.
     */
    private byte optionalByte;


    @Override
    public void onValueReceived(byte[] value, Object... params) {
        Logger.debug(TAG, " mState " + state + "  " + ByteUtil.bytesToHex(value));
        if (state == 0) {
            startTimeout();
            if (dataBuffer == null) {
                // Byte 2 of the first packet is the payload length (0 to 255), and the payload
                // starts at byte 3. For example, value[2] = 30 in a 20-byte first packet gives a
                // 30-byte buffer: 17 bytes are copied now and 13 are taken from the next packet.
                int dataSize = value[2] & 0xff;
                Logger.debug(TAG, " mData len = " + dataSize);
                dataBuffer = ByteBuffer.allocate(dataSize);
                // Clamping to remaining() drops any bytes beyond the announced length.
                dataBuffer.put(value, 3, Math.min(Math.max(value.length - 3, 0), dataBuffer.remaining()));
            } else {
                // Later packets carry no header, so they are copied from index 0.
                dataBuffer.put(value, 0, Math.min(value.length, dataBuffer.remaining()));
            }
            if (dataBuffer.hasRemaining())
                return;//继续等待叭
            Logger.debug(TAG, " onReceiveFinish() ");
            if (callback != null){
                Logger.debug(TAG," mData len = "+ dataBuffer.array().length);
                callback.onReceived(dataBuffer.array());
            }
            resetState();
            exitSuccess();
        }
    }

    public static byte[] getCurrentTimeBytes (){
        byte[] bytes = new byte[6];

        Calendar calendar = Calendar.getInstance();
        // The year is sent as an offset from 2000. The month is shifted to 1–12 because Calendar
        // months start at 0.
        bytes[0] = (byte) (calendar.get(Calendar.YEAR) - 2000);
        bytes[1] = (byte) (1 + calendar.get(Calendar.MONTH));
        bytes[2] = (byte) calendar.get(Calendar.DAY_OF_MONTH);
        bytes[3] = (byte) calendar.get(Calendar.HOUR_OF_DAY);
        bytes[4] = (byte) calendar.get(Calendar.MINUTE);
        bytes[5] = (byte) calendar.get(Calendar.SECOND);
        Logger.debug(TAG, ByteUtil.bytesToHex(bytes));
        return bytes;
    }

    @Override
    protected byte[] buildCommand() {
        ByteBuffer msgBuffer = ByteBuffer.allocate(21);
        msgBuffer.order(ByteOrder.LITTLE_ENDIAN);
        msgBuffer.put((byte) 0xa5);
        msgBuffer.put((byte) 0x50);
        msgBuffer.put((byte) 0x1);
        msgBuffer.put(getCurrentTimeBytes());
        msgBuffer.put((byte) vendorId);
        msgBuffer.put((byte) productId);
        // The version goes out as two little-endian bytes, so 0x0102 becomes 02 01.
        msgBuffer.putShort((short) version);
        msgBuffer.put(TimeZoneUtil.currentOffset());
        msgBuffer.put(param1);
        msgBuffer.put(param2);
        msgBuffer.put(enableFlag1 ? (byte) 1 : (byte) 0);
        msgBuffer.put(enableFlag2 ? (byte) 1 : (byte) 0);
        if (optionalByte != -1){
            msgBuffer.put(optionalByte);
        }
        state = 0;
        startTimeout();
        // Only the bytes actually written are returned, so the unused tail of the 21-byte buffer
        // is dropped.
        return Arrays.copyOf(msgBuffer.array(), msgBuffer.position());
    }

    protected void startTimeout() {
        Logger.debug(TAG, " getCommand() addTimeout");
        // Stopping the timers first keeps just one long timer pending when this runs once per
        // packet.
        resetState();
        startLongTimer();
    }

    protected void resetState() {
        stopTimers();
    }

    @Override
    protected void onTimeout(String from, long costTime) {
        state = 0;
        if (callback != null) {
            callback.onTimeout();
        }
        exitSuccess();
    }
}
