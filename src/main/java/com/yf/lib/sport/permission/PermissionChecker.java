package com.yf.lib.sport.permission;

import android.content.Context;

import com.yf.smart.weloopx.util.PermissionUtil;

/**
 * Whether the app holds all of some permissions.
 */
public class PermissionChecker {

    public static boolean hasPermissions(Context context, String[] permissions) {
        return PermissionUtil.hasAllPermissions(context, permissions);
    }
}
