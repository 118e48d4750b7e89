/*
 * Wraps an alarm request in a SetAlarmTransaction queued on the device manager. The listener is
 * told of the start at once. A success is reported as finished with status 0. An error, a timeout
 * or a transaction that could not be queued is reported as a failure.
 */
package com.yf.smart.weloopx.module.device.module.alarm;

import com.yf.lib.bluetooth.b.b.transaction.SetAlarmTransaction;
import com.yf.lib.bluetooth.protocol.command.base.TransactionListener;
import com.yf.lib.bluetooth.protocol.request.AlarmRequest;
import com.yf.lib.log.Logger;
import com.yf.smart.weloopx.core.model.device.BleDeviceManager;

/**
 * Sends an edited alarm to the watch and tells the editor how it went.
 */
public class AlarmSyncManager {

    private static final String TAG = "AlarmSyncManager";

    /** Told when the alarm starts going to the watch, and when the watch took it or not. */
    public interface AlarmSyncListener {
        void onSyncStart();

        void onSyncFailed();

        void onSyncFinished(int status);
    }

    private final AlarmEditActivity activity;

    public AlarmSyncManager(AlarmEditActivity activity) {
        this.activity = activity;
    }

    public void syncAlarm(AlarmSyncListener listener, AlarmRequest request) {
        // Called before the transaction is built or queued, so the editor shows its loading state
        // first.
        listener.onSyncStart();
        boolean queued = BleDeviceManager.getInstance().enqueueTransaction(
                new SetAlarmTransaction(request, new TransactionListener() {
                    @Override
                    public void onSent() {
                    }

                    @Override
                    public void onSuccess() {
                        // Status 0 is the only status this method passes on.
                        listener.onSyncFinished(0);
                    }

                    @Override
                    public void onError() {
                        Logger.warn(TAG, "the watch refused alarm " + request.getAlarmId());
                        listener.onSyncFailed();
                    }

                    @Override
                    public void onTimeout() {
                        Logger.warn(TAG, "no answer for alarm " + request.getAlarmId());
                        listener.onSyncFailed();
                    }
                }));
        // False from enqueueTransaction means the transaction was not queued, which the log calls
        // no watch; the failure is reported here.
        if (!queued) {
            Logger.info(TAG, "no watch for alarm " + request.getAlarmId());
            listener.onSyncFailed();
        }
    }
}
