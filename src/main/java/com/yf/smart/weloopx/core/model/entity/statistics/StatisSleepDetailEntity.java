/*
 * Detail form of the sleep statistics: the same stage shares, average sleep-onset figure, score
 * and date strings, plus a dateLevel. dateLevel starts at 2, while every other field starts at
 * zero or an empty string. The class only stores and returns values.
 */
package com.yf.smart.weloopx.core.model.entity.statistics;

public class StatisSleepDetailEntity {
    //统计的日期等级
    private int dateLevel = 2;
    //深睡占比
    private int dsPercent = 0;
    //浅睡占比
    private int lsPercent =  0;
    //清醒占比
    private int wakePercent =  0;
    //平均入睡时间
    private int avgSleepTimes =  0;
    //平均睡眠评分
    private String sleepScore =  "";
    //开始时间
    private String happenStartDate = "";
    //结束时间
    private String happenEndDate = "";


    /**
     * Any int is accepted here. The shown code gives the level values no meaning and checks none
     * of them.
     */
    public int getDateLevel() {
        return dateLevel;
    }

    public void setDateLevel(int dateLevel) {
        this.dateLevel = dateLevel;
    }

    public int getDsPercent() {
        return dsPercent;
    }

    public void setDsPercent(int dsPercent) {
        this.dsPercent = dsPercent;
    }

    public int getLsPercent() {
        return lsPercent;
    }

    public void setLsPercent(int lsPercent) {
        this.lsPercent = lsPercent;
    }

    public int getWakePercent() {
        return wakePercent;
    }

    public void setWakePercent(int wakePercent) {
        this.wakePercent = wakePercent;
    }

    public int getAvgSleepTimes() {
        return avgSleepTimes;
    }

    public void setAvgSleepTimes(int avgSleepTimes) {
        this.avgSleepTimes = avgSleepTimes;
    }

    /**
     * As in NewSleepStatisticsEntity, the score is a String, so an unset score reads back as an
     * empty string rather than null.
     */
    public String getSleepScore() {
        return sleepScore;
    }

    public void setSleepScore(String sleepScore) {
        this.sleepScore = sleepScore;
    }

    public String getHappenStartDate() {
        return happenStartDate;
    }

    public void setHappenStartDate(String happenStartDate) {
        this.happenStartDate = happenStartDate;
    }

    public String getHappenEndDate() {
        return happenEndDate;
    }

    public void setHappenEndDate(String happenEndDate) {
        this.happenEndDate = happenEndDate;
    }
}
