package com.yf.lib.appinfo;

import android.content.Context;

/**
 * The app's version, under the name these callers import.
 */
public class AppInfoUtils {

    public static String getVersionName(Context context) {
        return com.yf.lib.util.AppInfoUtils.getVersionName(context);
    }
}
