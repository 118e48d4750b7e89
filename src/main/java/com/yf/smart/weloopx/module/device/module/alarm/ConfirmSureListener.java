package com.yf.smart.weloopx.module.device.module.alarm;

import android.view.View;

/**
 * The confirm button of the editor's dialogs: 10012 (leave without saving) closes the editor,
 * 10013 (choose a day) just closes the notice.
 */
class ConfirmSureListener implements View.OnClickListener {

    private static final int EXIT = 10012;

    private final AlarmEditActivity activity;
    private final int code;

    ConfirmSureListener(AlarmEditActivity activity, int code) {
        this.activity = activity;
        this.code = code;
    }

    @Override
    public void onClick(View v) {
        if (activity.confirmDialog != null) {
            activity.confirmDialog.dismiss();
        }
        if (code == EXIT) {
            activity.finish();
        }
    }
}
