package com.yf.smart.weloopx.util;

import com.yf.lib.log.Logger;

/**
 * App-level log lines, written through the app's Logger.
 */
public class AppLog {

    public static void write(String tag, String msg) {
        Logger.record(tag, msg);
    }

    public static void log(String tag, String msg) {
        Logger.log(tag, msg);
    }
}
