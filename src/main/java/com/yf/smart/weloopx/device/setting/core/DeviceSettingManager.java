package com.yf.smart.weloopx.device.setting.core;

import com.yf.smart.weloopx.device.setting.feature.DeviceSettingItem;

/**
 * The bound watch's settings by item, read from the feature list of
 * {@link com.yf.smart.weloopx.device.setting.feature.DeviceSettingManager}.
 */
public final class DeviceSettingManager {

    private static final DeviceSettingManager instance = new DeviceSettingManager();

    private DeviceSettingManager() {
    }

    public static DeviceSettingManager getInstance() {
        return instance;
    }

    /** The watch's setting for item, or null when the watch does not support it. */
    public DeviceSettingItem getSetting(SettingItem item) {
        return com.yf.smart.weloopx.device.setting.feature.DeviceSettingManager.getInstance().getFeature(item.name());
    }
}
