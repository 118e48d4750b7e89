/*
 * Defines how ConnectManager obtains a GattConnector for one device, taking the context, ids,
 * listener, protocol GATT callback, retry count and a worker flag.
 */
package com.yf.lib.bluetooth.connect;

import android.bluetooth.BluetoothGattCallback;
import android.content.Context;
import android.support.annotation.NonNull;

public abstract class ConnectorFactory {


    /**
     * ConnectManager passes its autoConnectWhenDisconnected argument as isUseDefaultWorker.
     */
    public abstract GattConnector createConnector(@NonNull Context context,
                                         @NonNull Object deviceId,
                                         @NonNull String deviceAddress,
                                         @NonNull ConnectListener listener,
                                         final BluetoothGattCallback protocolGattCallback,
                                         int retryCount,
                                         boolean isUseDefaultWorker);
}
