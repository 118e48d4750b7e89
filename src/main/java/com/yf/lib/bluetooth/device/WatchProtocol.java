/*
 * Implements the watch's main protocol over a Connection. isSupported looks for the main service
 * carrying the command characteristic, and install turns on notifications for the command and data
 * characteristics, then reports the install result after the connection's pending operations.
 * uninstall only returns true, the GATT callback keeps every BluetoothGattCallback default, and
 * execute ends every request with errorUnsupportedCmd.
 */
package com.yf.lib.bluetooth.device;

import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattService;

import com.yf.lib.bluetooth.task.ProgressListener;
import com.yf.lib.bluetooth.task.ResultCode;

/**
 * The watch's main protocol: a command and a data characteristic on the main service, both
 * notifying; installed once their notifications are on.
 */
public class WatchProtocol implements ActiveProtocol {

    /**
     * An anonymous subclass with no overrides, so every GATT event reaching it falls to the
     * BluetoothGattCallback defaults.
     */
    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
    };

    @Override
    public boolean isSupported(Connection connection) {
        // Only the command characteristic is looked for here; the data characteristic install
        // enables is not checked.
        for (BluetoothGattService service : connection.getServices()) {
            if (GattUuids.mainService.equals(service.getUuid())
                    && service.getCharacteristic(GattUuids.cmdCharacteristic) != null) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean install(Connection connection) {
        connection.enableNotification(GattUuids.mainService, GattUuids.cmdCharacteristic);
        connection.enableNotification(GattUuids.mainService, GattUuids.dataCharacteristic);
        // The status handed on is connection.isReady() at the time the pending operations are
        // done, so the true returned below only means the setup was started.
        connection.afterPendingOps(() -> connection.onProtocolInstalled(connection.isReady()));
        return true;
    }

    @Override
    public boolean uninstall(Connection connection) {
        return true;
    }

    @Override
    public BluetoothGattCallback getGattCallback() {
        return gattCallback;
    }

    @Override
    public int getVersion() {
        return 1;
    }

    @Override
    public void execute(ProgressListener listener) {
        listener.onFinish(ResultCode.errorUnsupportedCmd);
    }
}
