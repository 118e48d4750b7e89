/*
 * Read-only view of one period's sleep answer. Its fields have getters but no setters, so they are
 * set only when the JSON is decoded. A key missing from the answer leaves null for the texts and
 * the list, and 0 for the counts.
 */
package com.yf.smart.weloopx.core.model.net.result.statistics;

import com.yf.smart.weloopx.core.model.entity.statistics.StatisticsSleepItemEntity;
import com.yf.smart.weloopx.core.model.net.result.ServerResult;

import java.util.ArrayList;

/**
 * The server's sleep scores of one period and how many days were best, good, normal and poor.
 */
public class SleepScoreDetailResult extends ServerResult {

    private String firstDate;
    private String endDate;
    private int numberOfDay;
    private ArrayList<StatisticsSleepItemEntity> scoreDetail;
    /**
     * Counts of days in each of the four ratings, taken from the answer as sent and not derived
     * from scoreDetail.
     */
    private int bestDay;
    private int goodDay;
    private int normalDay;
    private int poorDay;

    public String getFirstDate() {
        return firstDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public int getNumberOfDay() {
        return numberOfDay;
    }

    public ArrayList<StatisticsSleepItemEntity> getScoreDetail() {
        return scoreDetail;
    }

    public int getBestDay() {
        return bestDay;
    }

    public int getGoodDay() {
        return goodDay;
    }

    public int getNormalDay() {
        return normalDay;
    }

    public int getPoorDay() {
        return poorDay;
    }
}
