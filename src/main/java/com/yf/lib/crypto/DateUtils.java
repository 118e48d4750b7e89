package com.yf.lib.crypto;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date formatting with the app's date and month patterns.
 */
public class DateUtils {

    private static String datePattern = "yyyy-MM-dd";
    private static String monthPattern = "yyyy-MM";

    public static void setDatePatterns(String date, String month) {
        datePattern = date;
        monthPattern = month;
    }



    public static String getCurrentTime(String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(new Date());
    }

    /** Minutes from start to end, both "yyyy-MM-dd HH:mm"; an unreadable time gives Integer.MAX_VALUE. */
    public static int getElapsedMinutes(String start, String end) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
        try {
            long diff = format.parse(end).getTime() - format.parse(start).getTime();
            return (int) (diff / 60000L);
        } catch (ParseException | NullPointerException e) {
            return Integer.MAX_VALUE;
        }
    }
}
