package com.yf.smart.weloopx.core.log;

import com.yf.lib.log.Logger;

/**
 * The app's log lines under the name the sport screens import; the same as util.AppLog.
 */
public class AppLog extends com.yf.smart.weloopx.util.AppLog {

    public static void debug(String tag, String msg) {
        Logger.debug(tag, msg);
    }
}
