package com.yf.smart.weloopx.module.device.module.dialog;

import android.support.v4.app.FragmentManager;

import com.yf.smart.weloopx.R;

/**
 * Tells the user that the watch's link was lost.
 */
public class DisconnectDialog extends DeviceMessageDialog {

    public static final String TAG = "DisconnectDialog";

    public static void show(FragmentManager fm) {
        show(fm, new DisconnectDialog(), R.string.device_disconnect_dialog, TAG);
    }
}
