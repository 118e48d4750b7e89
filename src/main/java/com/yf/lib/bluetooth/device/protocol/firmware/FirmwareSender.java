/*
 * Runs a firmware transfer step by step on device notifications. send writes the start op; a
 * success reply to it triggers a burst of data packets. Each receipt resets the sent offset, then
 * sends either the next burst or, once every byte has arrived, the validate op. A successful
 * validate reply writes activate and reports success. Every write rearms a single 10-second
 * timeout. The callback field doubles as the busy flag: send sets it, and success, failure, cancel
 * and disconnect clear it. connect must have stored a connection before send.
 */
package com.yf.lib.bluetooth.device.protocol.firmware;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Handler;
import android.os.Looper;

import com.yf.lib.bluetooth.api.Cancelable;
import com.yf.lib.bluetooth.device.Connection;
import com.yf.lib.bluetooth.device.callback.PacketUtils;
import com.yf.lib.log.Logger;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.UUID;

/**
 * Sends a firmware image over the DFU service: start (size, CRC-16), data packets with a receipt
 * from the device every {@link #PACKETS_PER_RECEIPT} packets, validate, then activate.
 * Opcodes go to the write characteristic; the device answers on the notify characteristic with
 * [0x10][opcode][status] (status 1 = success) or [0x11][u32 bytes received].
 */
public class FirmwareSender implements Cancelable {

    private static final String TAG = "FirmwareSender";
    public static final int OP_START = 0x01;
    public static final int OP_DATA = 0x03;
    public static final int OP_VALIDATE = 0x04;
    public static final int OP_ACTIVATE = 0x05;
    public static final int OP_RESET = 0x06;
    public static final int REPLY = 0x10;
    public static final int RECEIPT = 0x11;
    public static final int STATUS_SUCCESS = 1;
    public static final int ERROR_NO_SERVICE = -1;
    public static final int ERROR_TIMEOUT = -2;
    public static final int ERROR_LINK_LOST = -3;
    public static final int ERROR_BUSY = -4;
    /**
     * 19 data bytes plus the opcode byte make a 20-byte packet.
     */
    static final int PACKET_DATA = 19;
    /**
     * With a 45-byte image one burst sends three packets of 19, 19 and 7 bytes.
     */
    static final int PACKETS_PER_RECEIPT = 10;
    private static final int TIMEOUT_MS = 10000;

    private final UUID serviceUuid;
    private final UUID writeUuid;
    private final UUID notifyUuid;
    /**
     * Tied to the main looper, so the timeout runs on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Connection connection;
    private byte[] image;
    private int sent;
    private FirmwareCallback callback;

    public FirmwareSender(UUID serviceUuid, UUID writeUuid, UUID notifyUuid) {
        this.serviceUuid = serviceUuid;
        this.writeUuid = writeUuid;
        this.notifyUuid = notifyUuid;
    }

    /** Turns on the device's replies; false when the link lacks the DFU service. */
    public boolean connect(Connection connection) {
        this.connection = connection;
        for (android.bluetooth.BluetoothGattService service : connection.getServices()) {
            // Only the notify characteristic is checked; notifications are turned on for it alone.
            if (service.getUuid().equals(serviceUuid) && service.getCharacteristic(notifyUuid) != null) {
                connection.enableNotificationOf(serviceUuid, notifyUuid);
                return true;
            }
        }
        return false;
    }

    public void disconnect(Connection connection) {
        // Only the connection this sender holds is acted on. A running transfer ends with
        // ERROR_LINK_LOST; with none running nothing is reported.
        if (this.connection == connection) {
            end();
            // The callback is cleared before it is called, so a send made from inside onError is
            // not refused as busy.
            FirmwareCallback cb = callback;
            callback = null;
            this.connection = null;
            if (cb != null) {
                cb.onError(ERROR_LINK_LOST);
            }
        }
    }

    public BluetoothGattCallback getGattCallback() {
        return gattCallback;
    }

    public void send(byte[] firmware, FirmwareCallback callback) {
        // One transfer at a time: a second send gets ERROR_BUSY on its own callback, and the
        // running transfer goes on.
        if (this.callback != null) {
            callback.onError(ERROR_BUSY);
            return;
        }
        if (connection == null) {
            callback.onError(ERROR_NO_SERVICE);
            return;
        }
        this.callback = callback;
        this.image = firmware;
        this.sent = 0;
        callback.onStart();
        // 7 bytes, little-endian: opcode, u32 length, then a CRC-16 seeded with 0xFFFF. A
        // 1000-byte image starts 01 E8 03 00 00 before the CRC.
        ByteBuffer start = ByteBuffer.allocate(7).order(ByteOrder.LITTLE_ENDIAN);
        start.put((byte) OP_START);
        start.putInt(firmware.length);
        start.putShort(PacketUtils.crc16(firmware, firmware.length, 0xFFFF));
        Logger.info(TAG, "start " + firmware.length + " bytes");
        write(start.array());
    }

    /** Stops a running transfer and resets the device's DFU state; false when none runs. */
    @Override
    public boolean cancel() {
        FirmwareCallback cb = callback;
        if (cb == null) {
            return false;
        }
        end();
        callback = null;
        if (connection != null) {
            // Written directly rather than through write(), so no timeout is armed after a cancel.
            connection.write(serviceUuid, writeUuid, new byte[]{OP_RESET});
        }
        cb.onCancel();
        return true;
    }

    private void write(byte[] value) {
        // Removing before posting keeps at most one timeout pending, measured from the latest
        // write.
        handler.removeCallbacks(timeout);
        handler.postDelayed(timeout, TIMEOUT_MS);
        connection.write(serviceUuid, writeUuid, value);
    }

    private void sendPackets() {
        // Stops after 10 packets or at the end of the image, then waits for the device's receipt.
        for (int i = 0; i < PACKETS_PER_RECEIPT && sent < image.length; i++) {
            int len = Math.min(PACKET_DATA, image.length - sent);
            byte[] packet = new byte[1 + len];
            packet[0] = OP_DATA;
            System.arraycopy(image, sent, packet, 1, len);
            sent += len;
            write(packet);
        }
    }

    private void onReply(byte[] v) {
        FirmwareCallback cb = callback;
        // Replies under 3 bytes, or any reply while no transfer runs, are ignored.
        if (cb == null || v.length < 3) {
            return;
        }
        int kind = v[0] & 0xff;
        if (kind == RECEIPT && v.length >= 5) {
            int received = ByteBuffer.wrap(v, 1, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
            // sent follows the device's count, so bytes it did not count are resent: if 190 were
            // sent and 152 reported, the next burst starts at byte 152.
            sent = received;
            cb.onProgress(received);
            // Validate is sent only once the device reports the whole image received.
            if (received >= image.length) {
                write(new byte[]{OP_VALIDATE});
            } else {
                sendPackets();
            }
            return;
        }
        if (kind != REPLY) {
            return;
        }
        int op = v[1] & 0xff;
        int status = v[2] & 0xff;
        // A refused op fails the transfer with the device's status as the error code; these are
        // positive, unlike the negative ERROR_ constants.
        if (status != STATUS_SUCCESS) {
            Logger.warn(TAG, "device refused op " + op + ": status " + status);
            fail(status);
        } else if (op == OP_START) {
            sendPackets();
        } else if (op == OP_VALIDATE) {
            end();
            callback = null;
            // Activate is written without arming the timeout, and success is reported without
            // waiting for an answer.
            connection.write(serviceUuid, writeUuid, new byte[]{OP_ACTIVATE});
            Logger.info(TAG, "firmware validated, activating");
            cb.onSuccess();
        }
    }

    private void fail(int code) {
        FirmwareCallback cb = callback;
        end();
        callback = null;
        if (cb != null) {
            cb.onError(code);
        }
    }

    private void end() {
        handler.removeCallbacks(timeout);
        image = null;
    }

    /**
     * fail clears the image and the callback, so replies that arrive after the timeout are
     * ignored.
     */
    private final Runnable timeout = () -> {
        Logger.warn(TAG, "no answer from the device");
        fail(ERROR_TIMEOUT);
    };

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            byte[] value = characteristic.getValue();
            if (notifyUuid.equals(characteristic.getUuid()) && value != null) {
                // A copy, so later notifications that reuse the characteristic's value cannot
                // change the bytes being parsed.
                onReply(Arrays.copyOf(value, value.length));
            }
        }
    };
}
