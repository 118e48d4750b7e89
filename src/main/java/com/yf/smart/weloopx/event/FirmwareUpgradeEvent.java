package com.yf.smart.weloopx.event;

/**
 * Whether the bound watch can take a firmware upgrade.
 */
public class FirmwareUpgradeEvent {

    private final boolean canUpgradeFirmware;

    public FirmwareUpgradeEvent(boolean canUpgradeFirmware) {
        this.canUpgradeFirmware = canUpgradeFirmware;
    }

    public boolean isCanUpgradeFirmware() {
        return canUpgradeFirmware;
    }
}
