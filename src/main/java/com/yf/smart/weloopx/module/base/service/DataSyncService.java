package com.yf.smart.weloopx.module.base.service;

import com.yf.lib.log.Logger;
import com.yf.smart.weloopx.core.model.device.WatchLink;

/**
 * The data sync with the watch as the older screens name it; it runs per request (DataSyncManager).
 */
public class DataSyncService {

    private static final String TAG = "DataSyncService";

    /** Called when the login screen opens: a sync still running for the last account is ended. */
    public static void stop() {
        Logger.debug(TAG, "stop, syncing=" + WatchLink.getInstance().isSyncing());
        WatchLink.getInstance().stopSync();
    }
}
