package com.yf.smart.weloopx.core.model.net.result.statistics;

import com.yf.smart.weloopx.core.model.entity.statistics.MotionItemEntity;
import com.yf.smart.weloopx.core.model.entity.statistics.StatisticsMotionDetailEntity;
import com.yf.smart.weloopx.core.model.net.result.ServerResult;

import java.util.List;

/**
 * The server's motion statistics of one period: a step slot per day (per month at year level),
 * the step total and the summary.
 */
public class MotionStatisticsResult extends ServerResult {

    private String firstDate;
    private String endDate;
    private int numberOfDay;
    private int steps;
    private List<MotionItemEntity> motionItemList;
    private StatisticsMotionDetailEntity motionDetail;

    public String getFirstDate() {
        return firstDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public int getNumberOfDay() {
        return numberOfDay;
    }

    public int getSteps() {
        return steps;
    }

    public List<MotionItemEntity> getMotionItemList() {
        return motionItemList;
    }

    public StatisticsMotionDetailEntity getMotionDetail() {
        return motionDetail;
    }
}
