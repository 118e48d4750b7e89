/*
 * Two calendar helpers: one gives a day as a sortable yyyyMMdd number, the other gives the current
 * time as formatted text.
 */
package com.yf.lib.util;

import java.util.Calendar;

/**
 * Calendar helpers.
 */
public class DateUtil {

    /** The day as the number yyyyMMdd. */
    public static int toDateInt(Calendar calendar) {
        // MONTH counts from zero, so one is added before it takes the hundreds place; the year
        // takes the ten-thousands.
        return calendar.get(Calendar.YEAR) * 10000 + (calendar.get(Calendar.MONTH) + 1) * 100
                + calendar.get(Calendar.DAY_OF_MONTH);
    }

    public static String formatNow(String pattern) {
        return new java.text.SimpleDateFormat(pattern, java.util.Locale.US).format(new java.util.Date());
    }
}
