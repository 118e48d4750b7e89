package com.yf.smart.weloopx.module.device.module.alarm;

import com.yf.smart.weloopx.R;

/**
 * Hides the loading tip and tells that the watch did not take the alarm.
 */
class SyncFailedRunnable implements Runnable {

    private final AlarmEditActivity activity;

    SyncFailedRunnable(AlarmEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.dismissLoading();
        activity.showToast(R.string.sync_alarm_failed);
    }
}
