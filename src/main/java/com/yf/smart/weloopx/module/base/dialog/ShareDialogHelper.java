/*
 * Shows a two-item list dialog on the given activity, Moments first and then chat, and reports the
 * picked item to that same activity.
 */
package com.yf.smart.weloopx.module.base.dialog;

import android.app.Activity;
import android.support.v7.app.AlertDialog;

import com.yf.smart.weloopx.R;

/**
 * Asks where to share: WeChat Moments (1) or a WeChat chat (2), and tells the screen.
 */
public class ShareDialogHelper {

    /** Told the option picked: 1 timeline, 2 session. */
    public interface ShareDialogListener {
        void onShareOptionSelected(int which);
    }

    private static final ShareDialogHelper instance = new ShareDialogHelper();

    public static ShareDialogHelper getInstance() {
        return instance;
    }

    /**
     * T must be both an Activity and a listener, so the activity that hosts the dialog is also the
     * one that is told.
     */
    public <T extends Activity & ShareDialogListener> AlertDialog showShareToAppDialogWithTimeline(final T activity) {
        String[] options = {activity.getString(R.string.sport_share_moments), activity.getString(R.string.sport_share_wechat)};
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.share)
                .setItems(options, (d, index) -> activity.onShareOptionSelected(index + 1))
                .create();
        dialog.show();
        return dialog;
    }
}
