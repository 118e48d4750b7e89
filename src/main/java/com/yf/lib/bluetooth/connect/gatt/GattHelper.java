package com.yf.lib.bluetooth.connect.gatt;

import android.bluetooth.BluetoothGatt;

import com.yf.lib.bluetooth.util.BluetoothUtil;

import java.lang.reflect.Field;

/**
 * Hidden-field helpers on a GATT handle.
 */
public class GattHelper {

    private GattHelper() {
    }

    /** The handle's client interface id, 0 when it has none or it cannot be read. */
    public static int getClientIf(BluetoothGatt gatt) {
        if (gatt == null) {
            return 0;
        }
        try {
            Field field = BluetoothGatt.class.getDeclaredField("mClientIf");
            field.setAccessible(true);
            return field.getInt(gatt);
        } catch (Throwable t) {
            return 0;
        }
    }

    public static void refreshGatt(BluetoothGatt gatt) {
        if (gatt != null) {
            BluetoothUtil.refreshGatt(gatt);
        }
    }
}
