package com.yf.lib.crypto;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date formatting with the app's date and month patterns.
 */
public class DateUtils {

    public static final String DATE_FORMAT = "yyyy-MM-dd";
    public static final String DEFAULT_FORMAT = "yyyy-MM-dd";
    public static final String DATE_PATTERN = "yyyy-MM-dd";
    public static final String DAY_PATTERN = "yyyy-MM-dd";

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

    public static String formatNow(String pattern) {
        return getCurrentTime(pattern);
    }

    public static String getDateString(String pattern) {
        return getCurrentTime(pattern);
    }

    /** Formats a timestamp given in seconds. */
    public static String formatTimestamp(String pattern, long seconds) {
        return new SimpleDateFormat(pattern, Locale.US).format(new Date(seconds * 1000L));
    }

    /** Formats a time given in seconds since the epoch. */
    public static String format(String pattern, long seconds) {
        return formatTimestamp(pattern, seconds);
    }

    public static String format(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(date);
    }

    public static String formatDate(Date date, String pattern) {
        return format(date, pattern);
    }

    public static String format(Calendar calendar, String pattern) {
        return format(calendar.getTime(), pattern);
    }

    public static Date parse(String text, String pattern) throws ParseException {
        if (text == null) {
            throw new ParseException("null date", 0);
        }
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setLenient(false);
        return format.parse(text);
    }

    public static Date parseDate(String text, String pattern) throws ParseException {
        return parse(text, pattern);
    }

    /** The date as a Calendar, or now when it does not parse. */
    public static Calendar parseCalendar(String pattern, String text) {
        Calendar calendar = Calendar.getInstance();
        try {
            calendar.setTime(parse(text, pattern));
        } catch (ParseException e) {
            // keeps now
        }
        return calendar;
    }

    /**
     * Seconds as hours and minutes: hourPattern when there are hours, else minutePattern, with h
     * and m replaced by the numbers ("hh:mm" gives 01:05); "--" for none.
     */
    public static String formatTime(int seconds, String hourPattern, String minutePattern) {
        if (seconds <= 0) {
            return "--";
        }
        int hours = seconds / 3600;
        int minutes = seconds % 3600 / 60;
        String pattern = hours > 0 ? hourPattern : minutePattern;
        return fill(fill(pattern, 'h', hours), 'm', minutes);
    }

    public static String format(int seconds, String hourPattern, String minutePattern) {
        return formatTime(seconds, hourPattern, minutePattern);
    }

    private static String fill(String pattern, char c, int value) {
        int start = pattern.indexOf(c);
        if (start < 0) {
            return pattern;
        }
        int end = start;
        while (end < pattern.length() && pattern.charAt(end) == c) {
            end++;
        }
        String number = String.valueOf(value);
        while (number.length() < end - start) {
            number = "0" + number;
        }
        return pattern.substring(0, start) + number + pattern.substring(end);
    }

    /** Start and end (ms) of today. */
    public static long[] getCurrentRangeMs() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        long start = calendar.getTimeInMillis();
        return new long[]{start, start + 24L * 3600 * 1000 - 1};
    }

    public static int diffMinutes(String start, String end) {
        return getElapsedMinutes(start, end);
    }

    /** The current time formatted by the pattern. */
    public static String format(String pattern) {
        return getCurrentTime(pattern);
    }

    /** The time in ms days days ago. */
    public static long daysAgo(int days) {
        return System.currentTimeMillis() - days * 24L * 3600 * 1000;
    }

    /** A time in milliseconds, formatted by the pattern in the default time zone. */
    public static String formatTime(String pattern, long timeInMillis) {
        return new SimpleDateFormat(pattern, Locale.US).format(new Date(timeInMillis));
    }

    /** Pace text m'ss" from seconds per km. */
    public static String formatPace(int secondsPerKm) {
        return String.format(Locale.US, "%d'%02d\"", secondsPerKm / 60, secondsPerKm % 60);
    }

    /** The numbers of a text such as "06:30" ({6, 30}); a part that is no number gives 0. */
    public static int[] parseIntegers(String text) {
        String[] parts = text.split("\\D+");
        int[] numbers = new int[Math.max(2, parts.length)];
        for (int i = 0; i < parts.length; i++) {
            try {
                numbers[i] = Integer.parseInt(parts[i]);
            } catch (NumberFormatException e) {
                numbers[i] = 0;
            }
        }
        return numbers;
    }
}
