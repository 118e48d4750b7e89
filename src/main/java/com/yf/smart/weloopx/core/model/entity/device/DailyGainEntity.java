/*
 * Keeps one day's step, calorie, goal and distance totals plus a per-hour step string, and can
 * merge another record for the same day into it.
 */
package com.yf.smart.weloopx.core.model.entity.device;

import com.yf.lib.crypto.ByteUtil;
import com.yf.lib.util.gson.IsGson;

import java.util.Arrays;

public class DailyGainEntity extends IsGson {
    /**
     * Starts at Long.MIN_VALUE, so a freshly built entity fails isValid until a positive date is
     * set.
     */
    protected long happenDate = Long.MIN_VALUE;
    protected int stepCount;// 步数
    protected int calorie;
    protected int goal;
    protected int distance;
    protected String stepInHour;//每小时步数

    public static boolean isValid(DailyGainEntity entity) {
        return entity != null && entity.happenDate > 0;
    }

    public int getStepCount() {
        return this.stepCount;
    }

    public void setStepCount(int stepCount) {
        this.stepCount = stepCount;
    }

    public int getCalorie() {
        return this.calorie;
    }

    public void setCalorie(int calorie) {
        this.calorie = calorie;
    }

    public int getGoal() {
        return this.goal;
    }

    public void setGoal(int goal) {
        this.goal = goal;
    }

    public int getDistance() {
        return this.distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public long getHappenDate() {
        return this.happenDate;
    }

    public void setHappenDate(long happenDate) {
        this.happenDate = happenDate;
    }

    public String getStepInHour() {
        return stepInHour;
    }

    public void setStepInHour(String stepInHour) {
        this.stepInHour = stepInHour;
    }

    public void add(DailyGainEntity entity) {
        // A record for a different happenDate is ignored, so merging never mixes days; goal is
        // never summed and keeps this record's value.
        if (this.happenDate != entity.happenDate) {
            return;
        }

        this.stepCount += entity.stepCount;
        this.calorie += entity.calorie;
        this.distance += entity.distance;


        int[] currentSteps = ByteUtil.parseIntegers(this.stepInHour);
        int[] newSteps = ByteUtil.parseIntegers(entity.stepInHour);

        // The result always has 24 hourly slots: a shorter parsed array leaves zeros and a longer
        // one is cut at 24. With current [10, 20] and new [5], the result starts [15, 20, 0].
        int[] resultSteps = new int[24];

        for (int a = 0; a < resultSteps.length; a++) {
            if (a < currentSteps.length) {
                resultSteps[a] = currentSteps[a];
            }

            if (a < newSteps.length) {
                resultSteps[a] += newSteps[a];
            }
        }


        // Written back in Arrays.toString form, for example "[15, 20, 0, ...]" with 24 numbers in
        // all.
        this.stepInHour = Arrays.toString(resultSteps);

    }
}
