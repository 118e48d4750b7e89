/*
 * Reads two facts about the running app from the platform: the name of the current process, and
 * one meta-data value from the manifest. Both methods return an empty string instead of null when
 * the value can't be found, so callers can compare or log the result directly.
 */
package com.yf.base.app.util;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.List;

/**
 * Process and manifest information of the app.
 */
public class AppInfoUtil {

    /** The name of the process this code runs in, or "" when it can't be told. */
    public static String getProcessName(Context context) {
        // From API 28 the platform reports the process name directly. A null result falls through
        // to the scan of running processes below.
        if (android.os.Build.VERSION.SDK_INT >= 28) {
            String name = Application.getProcessName();
            if (name != null) {
                return name;
            }
        }
        // On older releases, and when the direct call gave null, this process's pid is matched
        // against the running app processes. A null list or no match ends in the empty-string
        // result.
        int pid = android.os.Process.myPid();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                if (info.pid == pid) {
                    return info.processName;
                }
            }
        }
        return "";
    }

    /** The crash-report app id from the manifest's meta-data BUGLY_APPID. */
    public static String getBuglyAppId(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle data = info.metaData;
            // A missing meta-data bundle and a missing key both end as an empty string. A value of
            // any type comes back through toString, so a numeric id is returned as its decimal
            // digits.
            Object id = data == null ? null : data.get("BUGLY_APPID");
            return id == null ? "" : id.toString();
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
