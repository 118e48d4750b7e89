package com.yf.smart.weloopx.core.model.device;

import android.text.TextUtils;

import com.yf.gattlib.core.AppCache;
import com.yf.gattlib.storage.PreferenceStore;
import com.yf.lib.bluetooth.device.DeviceModel;
import com.yf.lib.log.Logger;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app's view of the bound watch: its identity, link state, firmware info and upgrade flags.
 * The device layer feeds it; the screens and presenters read it.
 */
public class BleDeviceManager {

    private static final String TAG = "BleDeviceManager";
    private static final String KEY_MAC = "KEY_BOUND_DEVICE_MAC";
    private static final String KEY_NAME = "KEY_BOUND_DEVICE_NAME";
    private static final BleDeviceManager instance = new BleDeviceManager();

    private final List<BtConnectionCallback> callbacks = new CopyOnWriteArrayList<>();
    private volatile BtDeviceState state = BtDeviceState.disconnected;
    private volatile DeviceModel model = DeviceModel.NULL;
    private volatile String mac = "";
    private volatile String name = "";
    private volatile String simpleInfo = "";
    private volatile String softVersion = "";
    private volatile String serialNumber = "";
    private volatile String modelNumber = "";
    private volatile String protocolVersion = "";
    private volatile boolean canUpgradeFirmware;
    private volatile boolean hasNewFirmware;
    private volatile boolean upgrading;

    protected BleDeviceManager() {
    }

    public static BleDeviceManager getInstance() {
        return instance;
    }

    /** Reads the bound watch kept by {@link #bindDevice}; the link itself stays as it is. */
    public void restoreBoundDevice() {
        PreferenceStore prefs = AppCache.getInstance().getPreferences();
        mac = prefs.getString(KEY_MAC, "");
        name = prefs.getString(KEY_NAME, "");
        model = DeviceModel.fromDeviceName(name);
        Logger.debug(TAG, "restoreBoundDevice mac=" + mac + ", model=" + model);
    }

    public void bindDevice(String mac, String name) {
        this.mac = mac == null ? "" : mac;
        this.name = name == null ? "" : name;
        this.model = DeviceModel.fromDeviceName(this.name);
        PreferenceStore prefs = AppCache.getInstance().getPreferences();
        prefs.putString(KEY_MAC, this.mac);
        prefs.putString(KEY_NAME, this.name);
    }

    public void unbindDevice() {
        setDeviceState(BtDeviceState.disconnected);
        bindDevice("", "");
        setDeviceInfo("", "", "", "", "");
        canUpgradeFirmware = false;
        hasNewFirmware = false;
        upgrading = false;
    }

    public boolean isBound() {
        return !TextUtils.isEmpty(mac);
    }

    public void setDeviceState(BtDeviceState newState) {
        if (newState == null || newState == state) {
            return;
        }
        Logger.debug(TAG, "state " + state + " -> " + newState);
        state = newState;
        for (BtConnectionCallback callback : callbacks) {
            callback.onStateChanged(mac, newState);
        }
    }

    public void setDeviceInfo(String simpleInfo, String softVersion, String serialNumber,
                              String modelNumber, String protocolVersion) {
        this.simpleInfo = emptyIfNull(simpleInfo);
        this.softVersion = emptyIfNull(softVersion);
        this.serialNumber = emptyIfNull(serialNumber);
        this.modelNumber = emptyIfNull(modelNumber);
        this.protocolVersion = emptyIfNull(protocolVersion);
    }

    public void registerCallback(BtConnectionCallback callback) {
        if (callback != null && !callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public void unregisterCallback(BtConnectionCallback callback) {
        callbacks.remove(callback);
    }

    public BtDeviceState getDeviceState() {
        return state;
    }

    public DeviceModel getDeviceModel() {
        return model == null ? DeviceModel.NULL : model;
    }

    public BtDevice getDevice() {
        return new BtDevice(mac, name, getDeviceModel(), state);
    }

    public String getMac() {
        return mac;
    }

    public String getDeviceAddress() {
        return mac;
    }

    public String getCurrentDeviceAddress() {
        return mac;
    }

    public String getDeviceName() {
        return name;
    }

    public String getSimpleInfo() {
        return simpleInfo;
    }

    public String getSoftVersion() {
        return softVersion;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public String getModelNumber() {
        return modelNumber;
    }

    public String getProtocolVersion() {
        return protocolVersion;
    }

    public boolean getCanUpgradeFirmware() {
        return canUpgradeFirmware;
    }

    public void setCanUpgradeFirmware(boolean canUpgradeFirmware) {
        this.canUpgradeFirmware = canUpgradeFirmware;
    }

    public boolean hasNewFirmware() {
        return hasNewFirmware;
    }

    public void setHasNewFirmware(boolean hasNewFirmware) {
        this.hasNewFirmware = hasNewFirmware;
    }

    public boolean isUpgrading() {
        return upgrading;
    }

    public void setUpgrading(boolean upgrading) {
        this.upgrading = upgrading;
    }

    private static String emptyIfNull(String s) {
        return s == null ? "" : s;
    }
}
