package com.yf.smart.weloopx.module.device.module.firmware;

import android.content.Intent;
import android.support.v4.app.FragmentManager;

import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.module.device.module.dialog.DeviceMessageDialog;

/**
 * Tells the user that the watch's firmware is too old; OK opens the upgrade screen.
 */
public class FirmwareUpgradeTipDialog extends DeviceMessageDialog {

    public static final String TAG = "FirmwareUpgradeTipDialog";

    public static void show(FragmentManager fm) {
        show(fm, new FirmwareUpgradeTipDialog(), R.string.firmware_old_tip, TAG);
    }

    @Override
    protected void onConfirm() {
        if (getActivity() != null) {
            startActivity(new Intent(getActivity(), FirmwareUpgradeActivity.class));
        }
    }
}
