package com.yf.lib.util.rom;

import android.os.Build;

/**
 * Which maker's Android build the phone runs.
 */
public final class RomUtils {

    private RomUtils() {
    }

    public static boolean isHuawei() {
        return "huawei".equalsIgnoreCase(Build.MANUFACTURER) || "honor".equalsIgnoreCase(Build.BRAND);
    }
}
