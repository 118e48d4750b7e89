package com.yf.lib.net;

import android.content.Context;

/**
 * The app's network check, under the name these callers import.
 */
public class NetworkUtils {

    public static boolean isAvailable(Context context) {
        return com.yf.smart.weloopx.util.NetworkUtils.isNetworkAvailable(context);
    }

    public static boolean isNetworkAvailable(Context context) {
        return isAvailable(context);
    }
}
