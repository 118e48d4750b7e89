/*
 * Stores one rate value per day for a user. The last array slot ends at endTimestamp (in seconds),
 * and the span reaches back one day per slot. A lookup maps a millisecond time to a slot by
 * counting whole days back from the end, and add merges another entity into one array covering
 * both spans.
 */
package com.yf.smart.weloopx.core.model.entity.device;

import java.util.Arrays;

public class StandardRateEntity {
    public static final String MY_KEY = "standard_rate";

    private String userId;
    private long endTimestamp;
    private int[] standardRate = new int[0];
    private static final int SECONDS_OF_DAY = 24 * 60 * 60;

    @Override
    public String toString() {
        return "{" + endTimestamp + ", "
                + userId + ", " +
                Arrays.toString(standardRate) + "}";
    }

    public String getUsrId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public int[] getStandardRate() {
        return standardRate;
    }

    public void setStandardRate(int[] standardRate) {
        this.standardRate = standardRate;
    }

    public long getEndTimestamp() {
        return endTimestamp;
    }

    public void setEndTimestamp(long timestamp) {
        endTimestamp = timestamp;
    }

    public int getRateByTimestampMs(long timestampMs) {
        if (standardRate == null || standardRate.length == 0) {
            return 0;
        }

        long timestampS = timestampMs / 1000;
        // Adding a day less one second rounds up: with 3 slots, a time equal to endTimestamp gives
        // offset 86399 and slot 2, one second earlier gives slot 1, and any time past endTimestamp
        // + 86399 returns 0.
        long offset = (endTimestamp + SECONDS_OF_DAY - 1) - timestampS;
        if (offset < 0) {
            return 0;
        }

        int offsetDays = (int) (offset / SECONDS_OF_DAY);
        int ret = standardRate.length - 1 - offsetDays;
        if (ret < 0 || ret >= standardRate.length) {
            return 0;
        }

        return standardRate[ret];
    }

    public long getStartTimestamp() {
        return endTimestamp - standardRate.length * SECONDS_OF_DAY;
    }

    /**
     * 合并，并将end timestamp修改为更新的
     *
     * @param entity 合并数据
     */
    public void add(StandardRateEntity entity) {

        // An entity without a positive end is skipped entirely.
        if (entity.endTimestamp <= 0) {
            return;
        }

        long startTimestamp = getStartTimestamp();
        long endTimestamp = this.endTimestamp;
        // When this array is empty, the other's span is taken outright.
        if (standardRate.length == 0) {
            startTimestamp = entity.getStartTimestamp();
            endTimestamp = entity.endTimestamp;
        }

        if (startTimestamp > entity.getStartTimestamp()) {
            startTimestamp = entity.getStartTimestamp();
        }

        if (endTimestamp < entity.endTimestamp) {
            endTimestamp = entity.endTimestamp;
        }

        // Size is the joint span in days: this ending at day 10 with 3 slots (from day 7) and the
        // other ending at day 12 with 2 slots (from day 10) give 5 slots, this at 0 to 2 and the
        // other at 3 to 4.
        int newArraySize = (int) ((endTimestamp - startTimestamp) / SECONDS_OF_DAY);
        int[] newArray = new int[newArraySize];

        if (standardRate != null && standardRate.length > 0) {
            System.arraycopy(standardRate, 0, newArray, (int) ((getStartTimestamp() - startTimestamp) / SECONDS_OF_DAY), standardRate.length);
        }

        // Copied second, so on overlapping days the other entity's values win. Days covered by
        // neither stay 0, and another entity with an empty array still stretches the span.
        if (entity.standardRate != null && entity.standardRate.length > 0) {
            System.arraycopy(entity.standardRate, 0, newArray, (int) ((entity.getStartTimestamp() - startTimestamp) / SECONDS_OF_DAY), entity.standardRate.length);
        }

        standardRate = newArray;
        this.endTimestamp = endTimestamp;
    }
}
