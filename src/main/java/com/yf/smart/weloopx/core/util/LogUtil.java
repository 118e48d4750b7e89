package com.yf.smart.weloopx.core.util;

import com.yf.lib.log.Logger;

/**
 * Plain log lines of the core entities.
 */
public class LogUtil {

    public static void log(String msg) {
        Logger.debug("LogUtil", msg);
    }
}
