package com.yf.smart.weloopx.module.device.module.alarm;

/**
 * Hides the loading tip once the watch took the alarm.
 */
class SyncFinishRunnable implements Runnable {

    private final AlarmEditActivity activity;

    SyncFinishRunnable(AlarmEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.dismissLoading();
    }
}
