package com.yf.smart.weloopx.device.setting.core;

/**
 * Settings a watch may support, named as the watch's feature list names them.
 */
public enum SettingItem {
    music
}
