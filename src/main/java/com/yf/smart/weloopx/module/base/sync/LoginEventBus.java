package com.yf.smart.weloopx.module.base.sync;

import com.yf.lib.log.Logger;
import com.yf.smart.weloopx.core.model.DataSyncManager;
import com.yf.smart.weloopx.core.model.UserManager;
import com.yf.smart.weloopx.core.model.bluetooth.BleDeviceManager;
import com.yf.smart.weloopx.module.personal.ThirdPartyStepSync;

/**
 * Sync requests of the screens: each starts the app's data sync with the watch
 * (DataSyncManager) when one is connected, and hears of it through notifyProgress/notifyResult,
 * which the sync calls. Without a connected watch a request ends at once with
 * ERROR_NOT_CONNECTED.
 */
public class LoginEventBus {

    public static final int RESULT_SYNC = 1;
    public static final int ERROR_NONE = 0;
    public static final int ERROR_NOT_CONNECTED = 1;

    private static final String TAG = "SyncRequests";
    private static final LoginEventBus instance = new LoginEventBus();
    private volatile SyncTask running;

    public static LoginEventBus getInstance() {
        return instance;
    }

    public SyncTask requestSync(String happenDate, SyncListener listener) {
        synchronized (this) {
            if (running != null) {
                running.addListener(listener);
                return running;
            }
        }
        SyncTask task = new SyncTask(happenDate);
        task.addListener(listener);
        if (!BleDeviceManager.getInstance().getDeviceState().isInstalled()) {
            Logger.debug(TAG, "no watch connected, no sync for " + happenDate);
            task.result(RESULT_SYNC, ERROR_NOT_CONNECTED);
            return task;
        }
        synchronized (this) {
            if (running != null) {
                running.addListener(listener);
                return running;
            }
            running = task;
        }
        UserManager.getInstance().getSyncState().setSyncing(true);
        Logger.debug(TAG, "sync for " + happenDate);
        DataSyncManager.getInstance().sync();
        return task;
    }

    public SyncTask requestSync(com.yf.smart.weloopx.module.base.login.QqHealthLoginEvent event, SyncListener listener) {
        return requestSync(com.yf.lib.crypto.DateUtils.formatNow("yyyy-MM-dd"), listener);
    }

    public void triggerSync(String happenDate) {
        requestSync(happenDate, null);
    }

    public boolean isSyncing() {
        return running != null;
    }

    /** Called by the sync as records arrive. */
    public void notifyProgress(int resultType, int progress, int max) {
        SyncTask task = running;
        if (task != null) {
            task.progress(resultType, progress, max);
        }
    }

    /** Called by the sync when it ends; a success records the sync time and hands today's steps to ThirdPartyStepSync. */
    public void notifyResult(int resultType, int errorCode) {
        SyncTask task;
        synchronized (this) {
            task = running;
            running = null;
        }
        UserManager.getInstance().getSyncState().setSyncing(false);
        if (errorCode == ERROR_NONE) {
            UserManager.getInstance().setLastSyncTime(System.currentTimeMillis() / 1000);
            if (resultType == RESULT_SYNC) {
                ThirdPartyStepSync.getInstance().onSyncSucceeded();
            }
        }
        if (task != null) {
            task.result(resultType, errorCode);
        }
    }
}
