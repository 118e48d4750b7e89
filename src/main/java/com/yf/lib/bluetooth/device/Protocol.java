package com.yf.lib.bluetooth.device;

import android.bluetooth.BluetoothGattCallback;

import com.yf.lib.bluetooth.task.ProgressListener;

/**
 * A way of talking to a device over its GATT services.
 */
public interface Protocol {

    boolean isSupported(Connection connection);

    /** Sets the protocol up on the link; false when it could not. */
    boolean install(Connection connection);

    boolean uninstall(Connection connection);

    BluetoothGattCallback getGattCallback();

    int getVersion();

    void execute(ProgressListener listener);
}
