package com.yf.smart.weloopx.core.model.entity.statistics;

/**
 * What a statistics page shows: motion or sleep, by week (level 2), month (3) or year (4).
 */
public enum StatisticsType {
    MOTION_WEEK(true, 2),
    MOTION_MONTH(true, 3),
    MOTION_YEAR(true, 4),
    SLEEP_WEEK(false, 2),
    SLEEP_MONTH(false, 3),
    SLEEP_YEAR(false, 4);

    private final boolean motion;
    private final int level;

    StatisticsType(boolean motion, int level) {
        this.motion = motion;
        this.level = level;
    }

    public boolean isMotion() {
        return motion;
    }

    public int getLevel() {
        return level;
    }
}
