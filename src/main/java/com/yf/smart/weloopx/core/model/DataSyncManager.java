package com.yf.smart.weloopx.core.model;

import com.yf.gattlib.core.BroadcastManager;
import com.yf.lib.log.Logger;
import com.yf.smart.weloopx.core.model.device.BleDeviceManager;
import com.yf.smart.weloopx.core.model.device.BtDeviceState;

/**
 * Starts a data sync with the bound watch: with the watch ready it sends the named event
 * {@link #EVENT_SYNC} that the device layer runs the sync on; otherwise it does nothing.
 */
public class DataSyncManager {

    public static final String EVENT_SYNC = "sync_data";
    private static final String TAG = "DataSyncManager";
    private static final DataSyncManager instance = new DataSyncManager();

    public static DataSyncManager getInstance() {
        return instance;
    }

    public void sync() {
        BtDeviceState state = BleDeviceManager.getInstance().getDeviceState();
        if (!state.isInstalled()) {
            Logger.info(TAG, "sync skipped, device state " + state);
            return;
        }
        Logger.info(TAG, "sync requested");
        BroadcastManager.getInstance().send(EVENT_SYNC, new Object[0]);
    }
}
