package com.yf.smart.weloopx.module.device.module.alarm;

import android.view.View;

/**
 * The cancel button of the editor's dialogs: closes the dialog.
 */
class CancelListener implements View.OnClickListener {

    private final AlarmEditActivity activity;

    CancelListener(AlarmEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.confirmDialog != null) {
            activity.confirmDialog.dismiss();
        }
    }
}
