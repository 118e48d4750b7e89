/*
 * Plain holder for one pace-circle record: four values set and read through getters and setters,
 * with no checks or derived values. It extends IsGson and is Serializable, so instances can travel
 * in serialized form, for example inside the list that SportDetailEntity holds.
 */
package com.yf.smart.weloopx.core.model.entity.sport;

import com.yf.smart.weloopx.core.model.entity.base.IsGson;

import java.io.Serializable;

/************************************************************
 * 配速圈
 ************************************************************/
public class PaceCircleEntity extends IsGson implements Serializable {
    private int distance;
    private int paceSpeed;
    /**
     * This is the only non-integer field, and the setter stores any float as given, with no range
     * check.
     */
    private float percent;
    private int altitude;


    public int getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public int getPaceSpeed() {
        return paceSpeed;
    }

    public void setPaceSpeed(int paceSpeed) {
        this.paceSpeed = paceSpeed;
    }

    public float getPercent() {
        return percent;
    }

    public void setPercent(float percent) {
        this.percent = percent;
    }

    public int getAltitude() {
        return altitude;
    }

    public void setAltitude(int altitude) {
        this.altitude = altitude;
    }

}
