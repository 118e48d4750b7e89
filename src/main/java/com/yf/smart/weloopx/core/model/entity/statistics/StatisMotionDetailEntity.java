/*
 * Detail form of the motion statistics, carrying the same averages, rate, ratio, running totals
 * and date strings, plus a date level. Fields start at zero or an empty string, except dateLevel,
 * which starts at 2 until it is set. Values are only stored; none is derived or range-checked
 * here.
 */
package com.yf.smart.weloopx.core.model.entity.statistics;

public class StatisMotionDetailEntity {
    //统计的日期等级
    private int dateLevel = 2;

    //平均卡路里
    private int avgCalorie = 0;
    //平均距离
    private int avgDistance = 0;
    //平均步数
    private int  avgStep = 0;
    //达标率
    private int standardRate = 0;
    //环比
    private double linkRelative = 0.0;
    //跑步次数
    private int runningCount = 0;
    //跑步距离
    private double runningDistance = 0.0;
    //跑步时长
    private int runningTime = 0;
    //开始时间
    private String happenStartDate = "";
    //结束时间
    private String happenEndDate = "";


    /**
     * dateLevel has no set of allowed values enforced here, and any int passes through
     * setDateLevel unchanged.
     */
    public int getDateLevel() {
        return dateLevel;
    }

    public void setDateLevel(int dateLevel) {
        this.dateLevel = dateLevel;
    }

    public int getAvgCalorie() {
        return avgCalorie;
    }

    public void setAvgCalorie(int avgCalorie) {
        this.avgCalorie = avgCalorie;
    }

    public int getAvgDistance() {
        return avgDistance;
    }

    public void setAvgDistance(int avgDistance) {
        this.avgDistance = avgDistance;
    }

    public int getAvgStep() {
        return avgStep;
    }

    public void setAvgStep(int avgStep) {
        this.avgStep = avgStep;
    }

    public int getStandardRate() {
        return standardRate;
    }

    public void setStandardRate(int standardRate) {
        this.standardRate = standardRate;
    }

    /**
     * Besides runningDistance, this is the only field that can hold a fractional value.
     */
    public double getLinkRelative() {
        return linkRelative;
    }

    public void setLinkRelative(double linkRelative) {
        this.linkRelative = linkRelative;
    }

    public int getRunningCount() {
        return runningCount;
    }

    public void setRunningCount(int runningCount) {
        this.runningCount = runningCount;
    }

    public double getRunningDistance() {
        return runningDistance;
    }

    /**
     * The parameter is an int, which Java widens to the double field. A value set through this
     * method is therefore always whole; for example, passing 5 stores 5.0.
     */
    public void setRunningDistance(int runningDistance) {
        this.runningDistance = runningDistance;
    }

    public int getRunningTime() {
        return runningTime;
    }

    public void setRunningTime(int runningTime) {
        this.runningTime = runningTime;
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
