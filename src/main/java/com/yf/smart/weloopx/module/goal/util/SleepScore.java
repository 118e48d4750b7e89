/*
 * Rates one sleep record. getScore starts at 100, subtracts a bedtime penalty, then subtracts
 * penalties for the share of wake time, the duration, and the light/deep mix. getLevel rounds that
 * score into four quality levels, and records shorter than 90 minutes in total count as REST. The
 * text and tip methods map a level to string resources and return an empty string for any other
 * value, including null.
 */
package com.yf.smart.weloopx.module.goal.util;

import android.content.Context;

import com.yf.lib.sport.entities.daily.ActivityEntity;
import com.yf.smart.weloopx.R;

import java.util.Calendar;

public class SleepScore {

    public enum SleepLevel {
        EXCELLENT,
        GOOD,
        NORMAL,
        POOR,
        REST
    }

    /**
     * This is a penalty by start time. From 01:00 to 04:59 it rises linearly from 8 to 19.95, e.g.
     * 03:40 gives 8 + (2*60+40)/20 = 16. From 05:00 to 19:59 it is 20, 00:xx is 5, 23:xx is 2, and
     * 20:00 to 22:59 is 0.
     */
    public static float getTimeOfDayScore(int hour, int minute) {
        float score = 0;

        if (hour >= 1 && hour < 5) {
            score = 8 + ((hour - 1) * 60 + minute) / 20f;

        } else if (hour >= 5 && hour < 20) {
            score = 20;

        } else if (hour >= 0 && hour < 1) {
            score = 5;

        } else if (hour >= 23 && hour < 24) {
            score = 2;
        }

        return score;
    }

    public static SleepLevel getLevel(ActivityEntity entity) {

        float sleepTimes = entity.getWakeTimesInSecond() + entity.getLsTimesInSecond() + entity.getDsTimesInSecond();
        // 5400 seconds of wake, light and deep combined; shorter records skip scoring entirely.
        if (sleepTimes < 90 * 60) {
            return SleepLevel.REST;
        }

        int score = Math.round(getScore(entity));
        // Rounded bands: 91 and up is EXCELLENT, 85 to 90 is GOOD, 80 to 84 is NORMAL, and the
        // rest is POOR. For example, 90.5 rounds to 91.
        if (score >= 91) {
            return SleepLevel.EXCELLENT;

        } else if (score >= 85) {
            return SleepLevel.GOOD;

        } else if (score >= 80) {
            return SleepLevel.NORMAL;

        } else {
            return SleepLevel.POOR;
        }
    }

    public static SleepLevel getSleepLevel(ActivityEntity entity) {
        return getLevel(entity);
    }

    /** The tip that the sleep tip dialog shows for a level. */
    public static String getTipType(Context context, SleepLevel level) {
        return getLevelTip(context, level);
    }

    /**
     * Worked example: a start at 23:30 gives 100 - 2 = 98. A wake share of 6% takes it to 95, and
     * 7.5 hours to 94. Light 72% with deep 22% gives 91, which is EXCELLENT.
     */
    public static float getScore(ActivityEntity entity) {
        Calendar sleepTime = Calendar.getInstance();
        // The start timestamp is in seconds; the hour is read in the default time zone.
        sleepTime.setTimeInMillis(entity.getStartTimestampInSecond() * 1000L);
        int hour = sleepTime.get(Calendar.HOUR_OF_DAY);
        int minute = sleepTime.get(Calendar.MINUTE);
        float score = 100 - getTimeOfDayScore(hour, minute);

        float total = entity.getWakeTimesInSecond() + entity.getLsTimesInSecond() + entity.getDsTimesInSecond();
        // The shares are percentages of wake plus light plus deep. A wake share from 5 up to but
        // not including 7 costs 3, and 7 or more costs 6.
        double wakeTimesRate = entity.getWakeTimesInSecond() * 100.0 / total;
        if (wakeTimesRate >= 5 && wakeTimesRate < 7) {
            score -= 3;
        } else if (wakeTimesRate >= 7) {
            score -= 6;
        }

        // Duration comes from getDurationInSecond, not from the phase sum. Up to 7 hours costs 5,
        // between 7 and 8 costs 1, and 8 or more costs 3.
        float hoursOfSleep = entity.getDurationInSecond() / (60f * 60f);
        if (hoursOfSleep <= 7) {
            score -= 5;

        } else if (hoursOfSleep > 7 && hoursOfSleep < 8) {
            score -= 1;

        } else if (hoursOfSleep >= 8) {
            score -= 3;
        }

        double lsRate = entity.getLsTimesInSecond() * 100.0 / total;
        double dsRate = entity.getDsTimesInSecond() * 100.0 / total;
        // The first matching branch wins. Even the target band (light 70–75, deep 20–25) costs 3;
        // e.g. light 72 with deep 18 falls to the fifth branch and costs 8.
        if (lsRate >= 70 && lsRate <= 75
            && dsRate >= 20 && dsRate <= 25) {
            score -= 3;

        } else if (lsRate >= 70 && lsRate <= 75 && dsRate > 25
            || dsRate >= 20 && dsRate <= 25 && lsRate > 75) {
            score -= 2;

        } else if (dsRate >= 20 && dsRate <= 25 && lsRate < 70) {
            score -= 5;

        } else if (lsRate > 75 && dsRate < 20) {
            score -= 7;

        } else if (lsRate >= 70 && lsRate <= 75 && dsRate < 20) {
            score -= 8;

        } else if (lsRate < 70
            && dsRate > 25) {
            score -= 5;

        } else if (lsRate < 70
            && dsRate < 20) {
            score -= 10;
        }

        return score;
    }


    public static String getLevelText(Context context, SleepLevel level) {
        if (level == SleepLevel.EXCELLENT) {
            return context.getString(R.string.excellent);
        }

        else if (level == SleepLevel.GOOD) {
            return context.getString(R.string.good);
        }

        else if (level == SleepLevel.NORMAL) {
            return context.getString(R.string.normal);
        }

        else if (level == SleepLevel.POOR) {
            return context.getString(R.string.poorer);
        }

        else if (level == SleepLevel.REST) {
            return context.getString(R.string.rest);
        }

        else
            return "";
    }

    public static String getLevelTip(Context context, SleepLevel level) {

        if (level == SleepLevel.EXCELLENT) {
            return context.getString(R.string.sleep_excellent_tip);
        }

        else if (level == SleepLevel.GOOD) {
            return context.getString(R.string.sleep_good_tip);
        }

        else if (level == SleepLevel.NORMAL) {
            return context.getString(R.string.sleep_normal_tip);
        }

        else if (level == SleepLevel.POOR) {
            return context.getString(R.string.sleep_poor_tip);
        }

        else if (level == SleepLevel.REST) {
            return context.getString(R.string.sleep_rest_tip);
        }

        else
            return "";
    }
}
