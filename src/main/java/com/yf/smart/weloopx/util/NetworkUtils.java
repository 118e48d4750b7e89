package com.yf.smart.weloopx.util;

import android.content.Context;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.yf.gattlib.core.ContextHolder;

/**
 * Network state and the localized texts of network results.
 */
public class NetworkUtils {

    public static boolean isNetworkAvailable() {
        return isNetworkAvailable(ContextHolder.getInstance().getContext());
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isAvailable();
    }

    /** The string resource in the current locale, or def when there is none. */
    public static String getLocalizedText(Context context, int resId, String def) {
        try {
            return context.getString(resId);
        } catch (Resources.NotFoundException e) {
            return def;
        }
    }

    public static String getLocalizedString(Context context, int resId, String def) {
        return getLocalizedText(context, resId, def);
    }
}
