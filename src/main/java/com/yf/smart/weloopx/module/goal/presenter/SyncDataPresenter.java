/*
 * Links a sync screen to device data sync. The constructor registers a Bluetooth state callback
 * that reports disconnection to the view. startSync and checkAutoSync request a sync through
 * LoginEventBus with this presenter as the SyncListener, and progress and results are forwarded to
 * the view. checkAutoSync also runs a periodic incoming-call record check. release must be called
 * when the screen goes away, because both the callback and the listener are registered with shared
 * singletons.
 */
package com.yf.smart.weloopx.module.goal.presenter;

import android.os.Handler;
import android.os.Looper;

import com.yf.gattlib.app.GattAppContext;
import com.yf.lib.crypto.DateUtils;
import com.yf.lib.log.Logger;
import com.yf.smart.weloopx.core.model.UserManager;
import com.yf.smart.weloopx.core.model.bluetooth.BleDeviceManager;
import com.yf.smart.weloopx.core.model.bluetooth.BtConnectionCallback;
import com.yf.smart.weloopx.core.model.bluetooth.BtDeviceState;
import com.yf.smart.weloopx.module.base.sync.LoginEventBus;
import com.yf.smart.weloopx.module.base.sync.SyncListener;
import com.yf.smart.weloopx.module.base.sync.SyncTask;
import com.yf.smart.weloopx.module.device.manager.DeviceManager;
import com.yf.smart.weloopx.module.device.module.firewall.CallFirewall;
import com.yf.smart.weloopx.util.NetworkUtils;

public class SyncDataPresenter implements SyncListener {

    private SyncDataView view;
    private SyncTask syncTask;
    private BtConnectionCallback btConnectionCallback;
    /**
     * Set to true when a sync is requested and cleared when a result arrives.
     */
    private boolean syncing = false;
    private Handler handler;

    public SyncDataPresenter(SyncDataView view) {
        this.view = view;
        handler = new Handler(Looper.getMainLooper());

        registerConnectionCallback();
    }

    private void registerConnectionCallback() {
        btConnectionCallback = new BtConnectionCallback() {
            @Override
            public void onStateChanged(Object host, BtDeviceState newState) {
                // Every state other than connected or protocolInstalled counts as a disconnect, so
                // one drop that passes through several states can notify the view more than once.
                if(newState != BtDeviceState.connected && newState != BtDeviceState.protocolInstalled) {
                    Logger.error("OneDailyFragment SyncDataPresenter","SyncDataPresenter, btConnectionCallback state = " + newState);
                    notifyDisconnected();
                }
            }
        };

        BleDeviceManager.getInstance().registerCallback(btConnectionCallback);
    }

    private void unregisterConnectionCallback() {
        if(btConnectionCallback != null) {
            BleDeviceManager.getInstance().unregisterCallback(btConnectionCallback);
        }
    }

    /**
     * The returned task is kept so that release can detach this listener from it.
     */
    public void startSync(String happenDate) {
        syncing = true;
        syncTask = LoginEventBus.getInstance().requestSync(happenDate, this);
    }

    /**
     * Unlike startSync, this neither passes this presenter nor keeps a task.
     */
    public void syncData(String happenDate){
        Logger.warn("OneDailyFragment SyncDataPresenter","startSyncData happenDate = " + happenDate);
        LoginEventBus.getInstance().triggerSync(happenDate);
    }

    public void checkAutoSync(int autoSyncMinutes) {
        // The last sync time is stored in seconds. The elapsed time is truncated to whole minutes,
        // e.g. 90 seconds counts as 1 minute.
        long lastSyncTime = UserManager.getInstance().getLastSyncTime() * 1000L;
        long now = System.currentTimeMillis();
        long diffMinutes = (now - lastSyncTime) / (1000 * 60);

        // Auto sync starts only when the threshold is reached and the device is connected; it
        // always syncs today's date.
        if (diffMinutes >= autoSyncMinutes) {
            String today = DateUtils.formatNow("yyyy-MM-dd");
            if (BleDeviceManager.getInstance().getDevice().isConnected()) {
                Logger.debug("OneDailyFragment SyncDataPresenter", "tryToAutoSyncFromBack, exceed "
                    + autoSyncMinutes + "minutes and is connected, prepare to auto sync");

                syncing = true;
                syncTask = LoginEventBus.getInstance().requestSync(today, this);

                if(view != null) {
                    view.onAutoSyncStart();
                }
            }
        }
        /*
          每12小时（alpha服务器为5分钟）检测一次来电记录，设备工作状态非0时不检测
         */

        String date   = DateUtils.formatNow("yyyy-MM-dd HH:mm");
        // Times are kept as "yyyy-MM-dd HH:mm" strings. The default lies far in the past, so the
        // first call passes the interval test.
        String LastDate = GattAppContext.getInstance().getPreferences()
                .getString("KEY_LAST_HANDLE_INCOMING_CALL_TIME", "1970-01-01 00:00");
        int diff = DateUtils.diffMinutes(LastDate, date);

        boolean syncAllowed = NetworkUtils.isSyncAllowed();
        int expectDiff;
        if (GattAppContext.getInstance().getPreferences().getBoolean("KEY_SERVER_ALPHA", false)) {
            expectDiff = 5;
        } else {
            expectDiff = 12*60;
        }

        // The check also needs network sync to be allowed. The timestamp is saved only when the
        // check actually runs, so a busy device is retried on the next call.
        if (diff >= expectDiff && syncAllowed) {
            boolean isActiveing = DeviceManager.workState != 0;
            if (!isActiveing) {
                Logger.warn("OneDailyFragment SyncDataPresenter"," invoke runCheckIncomingCallRecords() ....");
                CallFirewall.getInstance().runCheckIncomingCallRecords();
                GattAppContext.getInstance().getPreferences()
                        .putString("KEY_LAST_HANDLE_INCOMING_CALL_TIME", DateUtils.formatNow("yyyy-MM-dd HH:mm"));
            }
        }
    }

    @Override
    public void onProgress(int resultType, int progress, int maxNumber) {
        if(view != null) {
            this.view.onSyncProgress(resultType, progress);
        }
    }

    @Override
    public void onResult(int resultType, int errorCode) {
        Logger.debug("OneDailyFragment SyncDataPresenter","onResult, resultType = " + resultType);
        // Cleared before the view is told, whatever the error code.
        syncing = false;

        if(view != null) {
            view.onSyncResult(resultType, errorCode);
        }
    }

    public void notifyDisconnected() {
        if(view != null) {
            view.onSyncDisconnected();
        }
    }

    public void release() {
        // Detaches from the task of the most recent request only; earlier tasks replaced in
        // syncTask are not touched here.
        if(syncTask != null)
            syncTask.removeListener(this);

        unregisterConnectionCallback();
    }
}
