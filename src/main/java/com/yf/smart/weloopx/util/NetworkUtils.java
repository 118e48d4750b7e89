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

    public static boolean hasNetwork() {
        return isNetworkAvailable();
    }

    /** Background syncs with the server run only when a network is there. */
    public static boolean isSyncAllowed() {
        return isNetworkAvailable();
    }

    /** The app's own text for a server error code (1013: account exists), else def. */
    public static String getErrorCodeText(Context context, int code, String def) {
        if (code == 1013) {
            return getLocalizedText(context, com.yf.smart.weloopx.R.string.error_code_1013, def);
        }
        return def;
    }

    /** The app's text for an error code (as getErrorMessage with getErrorCodeText's text). */
    public static String getErrorMessage(Context context, int code) {
        return getErrorMessage(context, code, getErrorCodeText(context, code, ""));
    }

    /** The text for a request's error code: the net message for 1001 and when offline, else msg. */
    public static String getErrorMessage(Context context, int code, String msg) {
        if (context == null) {
            return msg;
        }
        if (code == 1001 || !isNetworkAvailable(context)) {
            return getLocalizedText(context, com.yf.smart.weloopx.R.string.net_unuse, msg);
        }
        return msg;
    }
}
