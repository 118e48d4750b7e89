package com.yf.smart.weloopx.module.sport.entity;

import com.yf.lib.sport.entities.GpsItemEntity;

/**
 * The point the locus slider is at, with the speed shown there.
 */
public class LocusPoint {

    private final GpsItemEntity gpsItem;
    private final float speed;

    public LocusPoint(GpsItemEntity gpsItem, float speed) {
        this.gpsItem = gpsItem;
        this.speed = speed;
    }

    public GpsItemEntity getGpsItem() {
        return gpsItem;
    }

    public float getSpeed() {
        return speed;
    }
}
