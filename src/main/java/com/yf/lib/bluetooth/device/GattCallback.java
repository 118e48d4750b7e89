package com.yf.lib.bluetooth.device;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

/**
 * Result of one characteristic read; onSkip when the device lacks the characteristic.
 */
public interface GattCallback {

    boolean onRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status);

    void onSkip();
}
