package com.yf.smart.weloopx.util;

import com.yf.lib.crypto.DateUtils;

import java.util.Calendar;

/**
 * Year periods counted back from a date: offset 0 is its year, -1 the one before.
 */
public class YearPeriodUtils {

    /** Years from the register date's year to this year, both counted. */
    public static int getOffset(String registerDate) {
        Calendar register = DateUtils.parseCalendar(DateUtils.DATE_FORMAT, registerDate);
        int years = Calendar.getInstance().get(Calendar.YEAR) - register.get(Calendar.YEAR);
        return Math.max(0, years) + 1;
    }

    public static String getStartDate(Calendar now, int offset) {
        return (now.get(Calendar.YEAR) + offset) + "-01-01";
    }

    public static String getEndDate(Calendar now, int offset) {
        return (now.get(Calendar.YEAR) + offset) + "-12-31";
    }

    /** Days in the year. */
    public static int getCount(Calendar now, int offset) {
        Calendar c = (Calendar) now.clone();
        c.set(Calendar.DAY_OF_YEAR, 1);
        c.add(Calendar.YEAR, offset);
        return c.getActualMaximum(Calendar.DAY_OF_YEAR);
    }
}
