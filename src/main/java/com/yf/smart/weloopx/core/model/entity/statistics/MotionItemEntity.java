package com.yf.smart.weloopx.core.model.entity.statistics;

import com.yf.lib.util.gson.IsGson;

/**
 * One slot (a day, or a month at year level) of the motion chart: its steps and step goal.
 */
public class MotionItemEntity extends IsGson {

    private String happenDate = "";
    private int stepCount;
    private int goal;

    public String getHappenDate() {
        return happenDate;
    }

    public void setHappenDate(String happenDate) {
        this.happenDate = happenDate;
    }

    public int getStepCount() {
        return stepCount;
    }

    public void setStepCount(int stepCount) {
        this.stepCount = stepCount;
    }

    public int getGoal() {
        return goal;
    }

    public void setGoal(int goal) {
        this.goal = goal;
    }
}
