/*
 * Holds a sleep score for a date together with per-day details and a four-way tally of best, good,
 * normal and poor days; instances sort by happenDate.
 */
package com.yf.smart.weloopx.core.model.entity.statistics;

import android.support.annotation.NonNull;

import java.util.ArrayList;

public class SleepScoreEntity implements  Cloneable, Comparable<SleepScoreEntity> {
    private ArrayList<SleepScoreDetailEntity> dayDetail;
    /**
     * Expected to hold exactly four counts in the order best, good, normal, poor; the four count
     * getters return 0 when it is null or any other size.
     */
    private ArrayList<Integer> sleepLevel;
    private float sleepScore;
    private String happenDate;
    private int dateLevel;
    private boolean isEffective;

    public void setSleepLevel(ArrayList<Integer> sleepLevel) {this.sleepLevel = sleepLevel;}

    public ArrayList<Integer> getSleepLevel(){
        return sleepLevel;
    }

    public void setDayDetail(ArrayList<SleepScoreDetailEntity> dayDetail) {this.dayDetail = dayDetail;}

    public ArrayList<SleepScoreDetailEntity> getDayDetail(){
        return dayDetail;
    }

    public void setSleepScore(float sleepScore) {this.sleepScore = sleepScore;}

    public float getSleepScore(){
        return sleepScore;
    }

    public int getBestDayCount() {
        return (sleepLevel == null || sleepLevel.size() != 4) ? 0 : sleepLevel.get(0);
    }

    public int getGoodDayCount(){
        return (sleepLevel == null || sleepLevel.size() != 4) ? 0 : sleepLevel.get(1);
    }

    public int getNormalDayCount(){
        return (sleepLevel == null || sleepLevel.size() != 4) ? 0 : sleepLevel.get(2);
    }

    public int getPoorDayCount(){
        return (sleepLevel == null || sleepLevel.size() != 4) ? 0 : sleepLevel.get(3);
    }

    public String getHappenDate(){
        return happenDate;
    }

    public int getDateLevel() {
        return dateLevel;
    }

    public void setHappenDate(String date){
        happenDate = date;
    }

    public void setDateLevel(int level){
        dateLevel = level;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    @Override
    public int compareTo(@NonNull SleepScoreEntity entity) {
        return getHappenDate().compareTo(entity.getHappenDate());
    }

    public void setEffective(boolean effective) {
        isEffective = effective;
    }

    public boolean isEffective() {
        return isEffective;
    }
}
