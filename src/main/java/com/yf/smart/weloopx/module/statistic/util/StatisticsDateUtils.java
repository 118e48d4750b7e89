/*
 * Turns a base Calendar, a StatisticsType level and a page offset into period start and end
 * strings and slot counts, using the day, month and year period helpers. Level 2 gives seven slots
 * and level 4 twelve; level 3 goes to the month helper. Offset 1 yields empty bounds, the marker
 * for a page without data. The other helpers format date strings for display or test whether today
 * falls inside a period.
 */
package com.yf.smart.weloopx.module.statistic.util;

import com.yf.lib.crypto.DateUtils;
import com.yf.smart.weloopx.core.model.entity.statistics.StatisticsType;
import com.yf.smart.weloopx.util.DayPeriodUtils;
import com.yf.smart.weloopx.util.MonthPeriodUtils;
import com.yf.smart.weloopx.util.YearPeriodUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.joda.time.DateTime;

/**
 * 统计日期处理工具类
 */

public class StatisticsDateUtils {

    /**
     * Both strings are parsed with DATE_PATTERN and shown as "M月d日 - M月d日". Any parse failure
     * returns "".
     */
    public static String formatDateRange(String start, String end) {
        String datePattern = DateUtils.DATE_PATTERN;
        SimpleDateFormat sdf = new SimpleDateFormat(datePattern, Locale.CHINA);

        String s = "";
        try {
            Date startDate = sdf.parse(start);
            Date endDate = sdf.parse(end);
            s = DateUtils.formatDate(startDate, "M月d日") + " - " + DateUtils.formatDate(endDate, "M月d日");
        } catch (Exception ignore) {
        }

        return s;
    }

    /**
     * Formats with the "yyyy年M月" pattern and returns "" if parsing fails.
     */
    public static String formatYearMonth(String date) {
        String datePattern = DateUtils.DATE_PATTERN;
        SimpleDateFormat sdf = new SimpleDateFormat(datePattern, Locale.CHINA);
        String s = "";

        try {
            s = DateUtils.formatDate(sdf.parse(date), "yyyy年M月");
        } catch (Exception ignore) {
        }

        return s;
    }

    /**
     * Formats with the "yyyy年" pattern and returns "" if parsing fails.
     */
    public static String formatYear(String date) {
        String datePattern = DateUtils.DATE_PATTERN;
        SimpleDateFormat sdf = new SimpleDateFormat(datePattern, Locale.CHINA);
        String s = "";

        try {
            s = DateUtils.formatDate(sdf.parse(date), "yyyy年");
        } catch (Exception ignore) {
        }

        return s;
    }

    /**
     * Chart slot count: level 4 is always 12, while getDisplayCount asks the year helper instead.
     */
    public static int getPeriodCount(Calendar now, StatisticsType type, int offset) {
        if (type.getLevel() == 2) {
            return 7;
        } else {
            if (type.getLevel() == 4) {
                return 12;
            } else {
                return MonthPeriodUtils.getCount(now, offset);
            }
        }
    }

    /**
     * Any level other than 3 or 4 gives 7.
     */
    public static int getDisplayCount(Calendar now, StatisticsType type, int offset) {
        if (type.getLevel() == 4) {
            return YearPeriodUtils.getCount(now, offset);
        } else {
            if (type.getLevel() == 3) {
                return MonthPeriodUtils.getCount(now, offset);
            } else {
                return 7;
            }
        }
    }

    public static String getPeriodStart(Calendar now, StatisticsType type, int offset) {

        // Offset 1 returns "", the marker for a page with no data.
        if (offset == 1) {
            return "";
        }

        if (type.getLevel() == 4) {
            return YearPeriodUtils.getStartDate(now, offset);
        } else {
            if (type.getLevel() == 3) {
                return MonthPeriodUtils.getStartDate(now, offset);
            }
        }
        // Any level other than 3 or 4 falls through to the day helper.
        return DayPeriodUtils.getStartDate(now, offset);
    }

    public static String getPeriodEnd(Calendar now, StatisticsType type, int offset) {
        if (offset == 1) {
            return "";
        }

        if (type.getLevel() == 4) {
            return YearPeriodUtils.getEndDate(now, offset);
        } else {
            if (type.getLevel() == 3) {
                return MonthPeriodUtils.getEndDate(now, offset);
            }
        }
        return DayPeriodUtils.getEndDate(now, offset);
    }

    public static boolean isInRange(String start, String end) {
        // Noon today is compared with the start at 00:00:00 and the end at 23:59:59, so both end
        // days count in full. A period that starts and ends today is in range.
        long currentLong = DateTime.now().withHourOfDay(12).getMillis();
        long startLong = new DateTime(start).withHourOfDay(0).withMinuteOfHour(0).withSecondOfMinute(0).getMillis();
        long endLong = new DateTime(end).withHourOfDay(23).withMinuteOfHour(59).withSecondOfMinute(59).getMillis();
        return currentLong >= startLong && currentLong <= endLong;
    }
}
