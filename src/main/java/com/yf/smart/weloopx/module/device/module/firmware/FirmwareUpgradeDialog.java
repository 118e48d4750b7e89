/*
 * Defines the message dialog shown while a watch firmware upgrade runs. Its static show passes a
 * new instance, the upgrading text and TAG to DeviceMessageDialog's show.
 */
package com.yf.smart.weloopx.module.device.module.firmware;

import android.support.v4.app.FragmentManager;

import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.module.device.module.dialog.DeviceMessageDialog;

/**
 * Shown while the watch is upgrading its firmware.
 */
public class FirmwareUpgradeDialog extends DeviceMessageDialog {

    public static final String TAG = "FirmwareUpgradeDialog";

    public static void show(FragmentManager fm) {
        show(fm, new FirmwareUpgradeDialog(), R.string.firmware_upgrading_dialog, TAG);
    }
}
