package com.yf.smart.weloopx.util;

import com.yf.lib.crypto.DateUtils;

import java.util.Calendar;

/**
 * Week periods (Monday to Sunday) counted back from a date: offset 0 is its week, -1 the one before.
 */
public class DayPeriodUtils {

    private static final long DAY_MS = 24L * 3600 * 1000;

    /** Weeks from the register date's week to this week, both counted. */
    public static int getOffset(String registerDate) {
        Calendar register = DateUtils.parseCalendar(DateUtils.DATE_FORMAT, registerDate);
        return Math.max(0, weeksBetween(register, Calendar.getInstance())) + 1;
    }

    public static String getStartDate(Calendar now, int offset) {
        return DateUtils.format(monday(now, offset), DateUtils.DATE_FORMAT);
    }

    public static String getEndDate(Calendar now, int offset) {
        Calendar sunday = monday(now, offset);
        sunday.add(Calendar.DAY_OF_MONTH, 6);
        return DateUtils.format(sunday, DateUtils.DATE_FORMAT);
    }

    /** The pager position (first and last are end pages) of the week that holds date. */
    public static int getPagePosition(Calendar now, String date, int count) {
        Calendar day = DateUtils.parseCalendar(DateUtils.DATE_FORMAT, date);
        int position = count - 2 - weeksBetween(day, now);
        return Math.max(1, Math.min(count - 2, position));
    }

    static Calendar monday(Calendar now, int offset) {
        Calendar c = (Calendar) now.clone();
        c.set(Calendar.HOUR_OF_DAY, 12);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        int fromMonday = (c.get(Calendar.DAY_OF_WEEK) + 5) % 7;
        c.add(Calendar.DAY_OF_MONTH, -fromMonday + 7 * offset);
        return c;
    }

    private static int weeksBetween(Calendar from, Calendar to) {
        long days = Math.round((monday(to, 0).getTimeInMillis() - monday(from, 0).getTimeInMillis()) / (double) DAY_MS);
        return (int) (days / 7);
    }
}
