package com.yf.lib.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Formats second timestamps by a pattern, and durations in seconds as H:mm:ss.
 */
public class DateFormatter {

    public static String format(String pattern, long timestampInSecond) {
        return new SimpleDateFormat(pattern, Locale.US).format(new Date(timestampInSecond * 1000L));
    }

    public static String format(long durationInSecond) {
        return String.format(Locale.US, "%d:%02d:%02d", durationInSecond / 3600,
                (durationInSecond / 60) % 60, durationInSecond % 60);
    }
}
