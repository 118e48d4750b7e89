/*
 * Every logging method passes through print, which drops messages below the level set by init and
 * writes the rest through android.util.Log. The many method names are aliases for five priorities:
 * verbose, debug, info, warn and error. Until init runs, the level is VERBOSE, so every message
 * prints.
 */
package com.yf.lib.log;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

/**
 * The app's log: android.util.Log below the level set by init.
 */
public class Logger {

    private static int level = Log.VERBOSE;

    /**
     * The context is not used. Only the minimum priority is kept, and that one static value
     * applies to all callers.
     */
    public static void init(Context context, int minLevel) {
        level = minLevel;
    }

    private static void print(int priority, String tag, String msg) {
        if (priority >= level) {
            // An empty or null tag falls back to a fixed default tag, and a null message prints as
            // the text null.
            Log.println(priority, TextUtils.isEmpty(tag) ? "WeLoop" : tag, String.valueOf(msg));
        }
    }

    public static String buildTag(String... parts) {
        // Joins the parts with slashes, so the parts Sport and Sync give Sport/Sync.
        return TextUtils.join("/", parts);
    }

    public static String makeTag(String... parts) {
        return buildTag(parts);
    }

    public static String tag(String[] parts) {
        return buildTag(parts);
    }

    public static String format(byte[] value) {
        if (value == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : value) {
            // Each byte becomes two uppercase hex digits, and a negative byte prints unsigned, so
            // {0x0A, -1} gives 0A FF once the trailing space is trimmed. An empty array gives an
            // empty string.
            sb.append(String.format("%02X ", b));
        }
        return sb.toString().trim();
    }

    public static void d(String msg) {
        print(Log.DEBUG, null, msg);
    }

    public static void d(String tag, String msg) {
        print(Log.DEBUG, tag, msg);
    }

    public static void debug(String tag, String msg) {
        print(Log.DEBUG, tag, msg);
    }

    public static void verbose(String tag, String msg) {
        print(Log.VERBOSE, tag, msg);
    }

    public static void trace(String tag, String msg) {
        print(Log.VERBOSE, tag, msg);
    }

    public static void log(String tag, String msg) {
        print(Log.DEBUG, tag, msg);
    }

    public static void logNetwork(String tag, String msg) {
        print(Log.DEBUG, tag, msg);
    }

    public static void i(String tag, String msg) {
        print(Log.INFO, tag, msg);
    }

    public static void info(String tag, String msg) {
        print(Log.INFO, tag, msg);
    }

    public static void record(String tag, String msg) {
        print(Log.INFO, tag, msg);
    }

    /**
     * Logs at INFO, the same as i and info.
     */
    public static void f(String tag, String msg) {
        print(Log.INFO, tag, msg);
    }

    /**
     * Logs at WARN, the same as warn.
     */
    public static void notice(String tag, String msg) {
        print(Log.WARN, tag, msg);
    }

    public static void warn(String tag, String msg) {
        print(Log.WARN, tag, msg);
    }

    public static void e(String tag, String msg) {
        print(Log.ERROR, tag, msg);
    }

    public static void error(String tag, String msg) {
        print(Log.ERROR, tag, msg);
    }

    public static void error(String tag, Throwable t) {
        exception(tag, t);
    }

    public static void exception(String tag, Throwable t) {
        // The whole stack trace, including its causes, becomes the ERROR message.
        print(Log.ERROR, tag, Log.getStackTraceString(t));
    }

    public static void printException(String tag, Throwable t) {
        exception(tag, t);
    }

    public static void logException(Throwable t) {
        exception(null, t);
    }
}
