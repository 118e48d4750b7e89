package com.yf.gattlib.util;

/**
 * The maker's build as gattlib asks it; the camera folder checks are false for the stock
 * DCIM/Camera layout, which is assumed for every build.
 */
public final class RomUtils {

    private RomUtils() {
    }

    public static boolean isHuawei() {
        return com.yf.lib.util.rom.RomUtils.isHuawei();
    }

    public static boolean isLocalizedCameraFolderRom() {
        return false;
    }

    public static boolean isRootCameraFolderRom() {
        return false;
    }

    public static boolean isDcimRootPhotoRom() {
        return false;
    }

    public static boolean isDcimVideoFolderRom() {
        return false;
    }

    public static boolean isOtherDcimVideoFolderRom() {
        return false;
    }
}
