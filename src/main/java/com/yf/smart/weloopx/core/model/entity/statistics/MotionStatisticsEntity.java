/*
 * Holds summary figures for activity over a period: average calories, distance and steps, a rate,
 * a period-on-period ratio, running totals, and start and end dates kept as strings. Every field
 * starts at zero or an empty string, so a fresh object never returns null from its getters unless
 * a setter is given null. The class only stores values and computes or range-checks none of them.
 * Unlike StatisMotionDetailEntity, runningDistance here is an int and there is no date level
 * field.
 */
package com.yf.smart.weloopx.core.model.entity.statistics;

public class MotionStatisticsEntity {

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
    private int runningDistance = 0;
    //跑步时长
    private int runningTime = 0;
    //开始时间
    private String happenStartDate = "";
    //结束时间
    private String happenEndDate = "";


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
     * This is the only fractional field here. Its scale is whatever the caller supplies, since
     * nothing in this class converts it.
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

    public int getRunningDistance() {
        return runningDistance;
    }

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
