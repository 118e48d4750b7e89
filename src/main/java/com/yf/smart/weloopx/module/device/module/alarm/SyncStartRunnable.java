package com.yf.smart.weloopx.module.device.module.alarm;

/**
 * Shows the editor's loading tip while the alarm goes to the watch.
 */
class SyncStartRunnable implements Runnable {

    private final AlarmEditActivity activity;

    SyncStartRunnable(AlarmEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.showLoading();
    }
}
