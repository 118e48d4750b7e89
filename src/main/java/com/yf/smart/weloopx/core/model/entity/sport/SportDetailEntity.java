/*
 * Bundles the data shown for one activity's detail: three lists (pace circles, GPS points and
 * heart-rate samples) and three chart entities for pace, steps per minute and altitude. The class
 * only stores what callers give it and builds, filters or validates nothing. Each getter returns
 * null until its setter has run. toString prints all six fields, which is its only behavior beyond
 * field access.
 */
package com.yf.smart.weloopx.core.model.entity.sport;

import com.yf.smart.weloopx.core.model.entity.GpsItemEntity;
import com.yf.smart.weloopx.core.model.entity.TimeChartViewEntity;
import com.yf.smart.weloopx.core.model.entity.device.HeartRateEntity;

import java.io.Serializable;
import java.util.List;

/************************************************************
 * 运动详情
 ************************************************************/
public class SportDetailEntity implements Serializable {
    /**
     * The list setters keep the caller's list reference rather than a copy, so later changes to
     * that list show through this object.
     */
    private List<PaceCircleEntity> paceCircleEntities;
    private List<GpsItemEntity> gpsItemEntities;
    private List<HeartRateEntity> heartRateEntities;
    /**
     * These three chart fields have no access modifier, so other classes in the same package can
     * read or replace them without going through the setters.
     */
    TimeChartViewEntity paceChartEntity;
    TimeChartViewEntity spmChartEntity;
    TimeChartViewEntity altitudeChartEntity;


    public List<PaceCircleEntity> getPaceCircleEntities() {
        return paceCircleEntities;
    }

    public void setPaceCircleEntities(List<PaceCircleEntity> paceCircleEntities) {
        this.paceCircleEntities = paceCircleEntities;
    }

    public List<GpsItemEntity> getGpsItemEntities() {
        return gpsItemEntities;
    }

    public void setGpsItemEntities(List<GpsItemEntity> gpsItemEntities) {
        this.gpsItemEntities = gpsItemEntities;
    }

    public List<HeartRateEntity> getHeartRateEntities() {
        return heartRateEntities;
    }

    public void setHeartRateEntities(List<HeartRateEntity> heartRateEntities) {
        this.heartRateEntities = heartRateEntities;
    }

    public TimeChartViewEntity getPaceChartEntity() {
        return paceChartEntity;
    }

    public void setPaceChartEntity(TimeChartViewEntity paceChartEntity) {
        this.paceChartEntity = paceChartEntity;
    }

    public TimeChartViewEntity getSpmChartEntity() {
        return spmChartEntity;
    }

    public void setSpmChartEntity(TimeChartViewEntity spmChartEntity) {
        this.spmChartEntity = spmChartEntity;
    }

    public TimeChartViewEntity getAltitudeChartEntity() {
        return altitudeChartEntity;
    }

    public void setAltitudeChartEntity(TimeChartViewEntity altitudeChartEntity) {
        this.altitudeChartEntity = altitudeChartEntity;
    }

    @Override
    public String toString() {
        // Fields that were never set appear as "null" in the output, because string concatenation
        // turns a null reference into that text. Lists print through their own toString.
        return "SportDetailEntity{" +
                "paceChartEntity=" + paceChartEntity +
                ", spmChartEntity=" + spmChartEntity +
                ", altitudeChartEntity=" + altitudeChartEntity +
                ", gpsItemEntities=" + gpsItemEntities +
                ", heartRateEntities=" + heartRateEntities +
                ", paceCircleEntities=" + paceCircleEntities +
                '}';
    }
}
