package com.yf.smart.weloopx.module.device.upgrade;

import com.yf.lib.log.Logger;
import com.yf.smart.weloopx.core.model.FirmwareModel;
import com.yf.smart.weloopx.core.model.device.BleDeviceManager;
import com.yf.smart.weloopx.module.device.module.firmware.FirmwareUpgradeActivity;

/**
 * Applies the firmware check's outcome: the watch's new-firmware flag, and the forced upgrade that
 * the splash opens the upgrade screen for.
 */
public class UpgradeChecker {

    public void check() {
        FirmwareModel model = FirmwareModel.getInstance();
        BleDeviceManager device = BleDeviceManager.getInstance();
        device.setHasNewFirmware(model.hasNewFirmware());
        FirmwareUpgradeActivity.forceUpgrade = model.isForceUpgrade()
                && device.getCanUpgradeFirmware()
                && device.getDeviceState().isInstalled();
        Logger.info("UpgradeChecker", "new firmware=" + model.hasNewFirmware()
                + ", forceUpgrade=" + FirmwareUpgradeActivity.forceUpgrade);
    }
}
