package com.yf.smart.weloopx.device.setting.feature;

import android.support.annotation.Nullable;

import java.util.List;

/**
 * Told when the bound watch's feature list changes (changed is the item that changed, or null for a
 * whole new list) or is dropped.
 */
public interface DeviceSettingListener {

    void onFeaturesChanged(@Nullable List<DeviceSettingItem> features, @Nullable DeviceSettingItem changed);

    void onFeaturesReset();
}
