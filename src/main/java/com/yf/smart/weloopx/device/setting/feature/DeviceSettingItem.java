package com.yf.smart.weloopx.device.setting.feature;

/**
 * One feature the bound watch reports, with its current value.
 */
public class DeviceSettingItem {

    private final String key;
    private final String value;

    public DeviceSettingItem(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
