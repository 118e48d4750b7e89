package com.yf.smart.weloopx.util;

import com.yf.lib.crypto.DateUtils;

import java.util.Calendar;

/**
 * Month periods counted back from a date: offset 0 is its month, -1 the one before.
 */
public class MonthPeriodUtils {

    /** Months from the register date's month to this month, both counted. */
    public static int getOffset(String registerDate) {
        Calendar register = DateUtils.parseCalendar(DateUtils.DATE_FORMAT, registerDate);
        Calendar now = Calendar.getInstance();
        int months = (now.get(Calendar.YEAR) - register.get(Calendar.YEAR)) * 12
                + now.get(Calendar.MONTH) - register.get(Calendar.MONTH);
        return Math.max(0, months) + 1;
    }

    public static String getStartDate(Calendar now, int offset) {
        return DateUtils.format(first(now, offset), DateUtils.DATE_FORMAT);
    }

    public static String getEndDate(Calendar now, int offset) {
        Calendar c = first(now, offset);
        c.set(Calendar.DAY_OF_MONTH, c.getActualMaximum(Calendar.DAY_OF_MONTH));
        return DateUtils.format(c, DateUtils.DATE_FORMAT);
    }

    /** Days in the month. */
    public static int getCount(Calendar now, int offset) {
        return first(now, offset).getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    private static Calendar first(Calendar now, int offset) {
        Calendar c = (Calendar) now.clone();
        c.set(Calendar.DAY_OF_MONTH, 1);
        c.set(Calendar.HOUR_OF_DAY, 12);
        c.add(Calendar.MONTH, offset);
        return c;
    }
}
