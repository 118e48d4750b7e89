package com.yf.smart.weloopx.module.device.module.firmware;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.app.BaseActivity;
import com.yf.smart.weloopx.core.model.FirmwareModel;
import com.yf.smart.weloopx.core.model.device.BleDeviceManager;

/**
 * The firmware upgrade screen: the watch's firmware and whether a newer or forced one exists.
 */
public class FirmwareUpgradeActivity extends BaseActivity {

    /** Set when the server forces an upgrade of the bound watch; the splash then opens this screen. */
    public static volatile boolean forceUpgrade;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_firmware_upgrade);
        String version = BleDeviceManager.getInstance().getSoftVersion();
        ((TextView) findViewById(R.id.tv_firmware_version)).setText(getString(R.string.firmware_upgrade_version,
                TextUtils.isEmpty(version) ? getString(R.string.device_value_unknown) : version));
        int state;
        if (forceUpgrade) {
            state = R.string.firmware_upgrade_forced;
        } else if (FirmwareModel.getInstance().hasNewFirmware()) {
            state = R.string.firmware_upgrade_new;
        } else {
            state = R.string.firmware_upgrade_latest;
        }
        ((TextView) findViewById(R.id.tv_firmware_state)).setText(state);
    }
}
