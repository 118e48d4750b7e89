/*
 * Maps the presenter's call names onto the screen's own handlers through twelve default methods. A
 * screen implements the twelve abstract ones. Overriding a default changes what that presenter
 * call does.
 */
package com.yf.smart.weloopx.app.entry.startup;

import com.yf.lib.bluetooth.device.DeviceModel;
import com.yf.smart.weloopx.core.model.device.BtDeviceState;

/**
 * The main screen as MainEntryPresenter drives it. The presenter calls the default methods; each
 * hands on to the method the screen writes.
 */
public interface MainEntryView {

    void onDeviceStateChanged(DeviceModel deviceModel, BtDeviceState deviceState, boolean canUpgrade);

    void showFirmwareUpgradeTipDialog();

    void showFirmwareUpgradeDialog();

    void showBackgroundRunTip();

    void showServerMaintainDialog(String msg);

    void onUserInfoIncomplete();

    void showNotificationAccessTip();

    void showNotificationInvalidTip();

    void onWatchFaceRequested();

    void onInvalidWatchFace();

    void onMagicMismatch();

    void onDeviceDamaged();

    default void showDeviceState(DeviceModel deviceModel, BtDeviceState deviceState, boolean canUpgrade) {
        onDeviceStateChanged(deviceModel, deviceState, canUpgrade);
    }

    default void showFirmwareOldTip() {
        showFirmwareUpgradeTipDialog();
    }

    default void showFirmwareUpgradingDialog() {
        showFirmwareUpgradeDialog();
    }

    /**
     * The presenter's error-exit call lands on the background-run tip.
     */
    default void showErrorExitDialog() {
        showBackgroundRunTip();
    }

    default void showServerMaintain(String msg) {
        showServerMaintainDialog(msg);
    }

    default void showCompleteUserInfo() {
        onUserInfoIncomplete();
    }

    /**
     * A disabled-notification call shows the access tip, while the guide call below shows the
     * invalid tip.
     */
    default void showNotificationDisabledTip() {
        showNotificationAccessTip();
    }

    default void showNotificationGuide() {
        showNotificationInvalidTip();
    }

    default void onWatchfaceParsed() {
        onWatchFaceRequested();
    }

    /**
     * Each of the three watch-face failures goes to its own handler: zip errors to
     * onInvalidWatchFace, bin errors to onMagicMismatch, and parse errors to onDeviceDamaged.
     */
    default void onWatchfaceZipError() {
        onInvalidWatchFace();
    }

    default void onWatchfaceBinError() {
        onMagicMismatch();
    }

    default void onWatchfaceParseError() {
        onDeviceDamaged();
    }
}
