/*
 * Shows the device notice with the connect message under a fixed tag, so a second call while one
 * is showing does nothing.
 */
package com.yf.smart.weloopx.module.device.module.dialog;

import android.support.v4.app.FragmentManager;

import com.yf.smart.weloopx.R;

/**
 * Asks the user to connect the watch.
 */
public class ConnectDialog extends DeviceMessageDialog {

    public static final String TAG = "ConnectDialog";

    public static void show(FragmentManager fm) {
        show(fm, new ConnectDialog(), R.string.device_connect_dialog, TAG);
    }
}
