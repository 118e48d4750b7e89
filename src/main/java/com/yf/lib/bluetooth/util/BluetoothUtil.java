package com.yf.lib.bluetooth.util;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.os.Build;

import com.yf.lib.log.Logger;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Bluetooth Utility
 */
public final class BluetoothUtil {

    private static final String TAG = "YfBtUtil";

    /**
     * remove bond status
     *
     * @param device BluetoothDevice
     * @return true if success, otherwise false
     */
    public static boolean removeBond(final BluetoothDevice device) {
        try {
            final Method removeBond = device.getClass().getMethod("removeBond");
            return (Boolean) removeBond.invoke(device);
        }
        catch (IllegalAccessException ex) {
            Logger.warn(TAG, ex.getMessage());
        }
        catch (NoSuchMethodException ex) {
            ex.printStackTrace();
        }
        catch (InvocationTargetException ex) {
            Logger.warn(TAG, ex.getMessage());
        }
        return false;
    }

    /**
     * check whether bluetooth is support and enable
     *
     * @return true if support and enable, otherwise false or error exists
     */
    public static boolean isBluetoothEnabled() {
        try {
            final BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            final boolean bluetoothEnabled = bluetoothAdapter != null && bluetoothAdapter.isEnabled();
            Logger.info(TAG, "Bluetooth enable:" + bluetoothEnabled);
            return bluetoothEnabled;
        } catch (final SecurityException ex) {
            return false;
        }
    }

    // calls the hidden BluetoothGatt.refresh() to clear the service cache; skipped from Android P on
    public static boolean refreshGatt(final BluetoothGatt bluetoothGatt) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return false;
        }
        try {
            final Method localMethod = bluetoothGatt.getClass().getMethod("refresh");
            if (localMethod != null) {
                return (Boolean) localMethod.invoke(bluetoothGatt);
            }
        }
        catch (final Exception ex) {
            Logger.warn(TAG, ex.getMessage());
        }
        return false;
    }

}
