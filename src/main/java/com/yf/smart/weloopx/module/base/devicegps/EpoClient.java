package com.yf.smart.weloopx.module.base.devicegps;

import android.content.Context;

import com.yf.lib.bluetooth.device.callback.SendFileTransaction;
import com.yf.lib.bluetooth.device.callback.TaskResult;
import com.yf.lib.log.Logger;
import com.yf.smart.weloopx.core.model.ble.BleDeviceManager;
import com.yf.smart.weloopx.core.model.entity.device.EpoFragmentDataEntity;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Sends EPO data to the connected watch as file 13 of the file transfer, with the range and the
 * units' CRCs as the transfer's extra header. Codes: 0 sent (response: the range), 2 failed,
 * 3 not the connected watch, 5 released.
 */
public class EpoClient {

    private static final String TAG = "GpsDebug.EpoClient";

    public interface SendCallback {
        void onFinish(int code, Object response);
    }

    private volatile boolean released;

    public EpoClient(Context context) {
    }

    public void sendEpo(String address, final EpoFragmentDataEntity info, byte[] buffer, final SendCallback callback) {
        if (released) {
            callback.onFinish(5, null);
            return;
        }
        if (address == null || !address.equals(BleDeviceManager.getInstance().getCurrentDeviceAddress())) {
            callback.onFinish(3, null);
            return;
        }
        SendFileTransaction transaction = SendFileTransaction.createEpo(buffer, 0, header(info));
        transaction.setCallback((t, result) -> {
            Logger.info(TAG, "EPO " + info + " sent: " + result);
            callback.onFinish(released ? 5 : result == TaskResult.success ? 0 : 2, result == TaskResult.success ? info : null);
        });
        if (!BleDeviceManager.getInstance().runTransaction(transaction)) {
            callback.onFinish(2, null);
        }
    }

    public void release() {
        released = true;
    }

    /** u32 first 6-hour unit, u16 unit count, then a u16 CRC per unit, little-endian. */
    static byte[] header(EpoFragmentDataEntity info) {
        ByteBuffer out = ByteBuffer.allocate(6 + 2 * info.getDurationInSixHour()).order(ByteOrder.LITTLE_ENDIAN);
        out.putInt(info.getGpsTimeInSixHour()).putShort((short) info.getDurationInSixHour());
        for (int i = 0; i < info.getDurationInSixHour(); i++) {
            Short crc = info.getCrc(i);
            out.putShort(crc == null ? 0 : crc);
        }
        return out.array();
    }
}
