/*
 * A mutable holder filled while one transfer of the sport stream is parsed. Each kind of data has
 * a final list, and the getters hand out that live list so callers add to it directly. The record
 * and each of the five sample kinds also have a cur field for the entry still being filled. The
 * cur fields start null and change only through their setters. Nothing here moves an entry from
 * its cur field into its list.
 */
package com.yf.lib.sport.entities.sport;

import com.yf.lib.sport.entities.GpsItemEntity;
import com.yf.lib.sport.entities.daily.FrequencyEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * What one transfer of the watch's sport stream holds: the finished records, the one still open,
 * and the GPS points and sample segments in the order they came.
 */
public class SportDataCollection {

    /**
     * Each list is created once and never replaced, so its getter never returns null and every
     * caller sees the same list. ArrayList has no locking, so filling these lists from several
     * threads needs outside synchronization.
     */
    private final List<SportDataEntity> sportDataEntities = new ArrayList<>();
    private final List<GpsItemEntity> gpsItemEntities = new ArrayList<>();
    private final List<FrequencyEntity> dynamicHeartRateEntities = new ArrayList<>();
    private final List<FrequencyEntity> stepFrequencyEntities = new ArrayList<>();
    private final List<FrequencyEntity> strokeFrequencyEntities = new ArrayList<>();
    private final List<FrequencyEntity> bicycleFrequencyEntities = new ArrayList<>();
    private final List<FrequencyEntity> trustLevelEntities = new ArrayList<>();
    /**
     * Null until a caller sets it. Setting it does not add it to sportDataEntities.
     */
    private SportDataEntity curSportDataEntity;
    /**
     * Each of these cur fields holds the segment of its kind that is still being extended, kept
     * apart from the finished segments in the matching list.
     */
    private FrequencyEntity curDynamicHeartRate;
    private FrequencyEntity curStepFrequency;
    private FrequencyEntity curStrokeFrequency;
    private FrequencyEntity curBicycleFrequency;
    private FrequencyEntity curTrustLevel;

    public List<SportDataEntity> getSportDataEntities() {
        return sportDataEntities;
    }

    public SportDataEntity getCurSportDataEntity() {
        return curSportDataEntity;
    }

    public void setCurSportDataEntity(SportDataEntity curSportDataEntity) {
        this.curSportDataEntity = curSportDataEntity;
    }

    public List<GpsItemEntity> getGpsItemEntities() {
        return gpsItemEntities;
    }

    public List<FrequencyEntity> getDynamicHeartRateEntities() {
        return dynamicHeartRateEntities;
    }

    public List<FrequencyEntity> getStepFrequencyEntities() {
        return stepFrequencyEntities;
    }

    public List<FrequencyEntity> getStrokeFrequencyEntities() {
        return strokeFrequencyEntities;
    }

    public List<FrequencyEntity> getBicycleFrequencyEntities() {
        return bicycleFrequencyEntities;
    }

    public List<FrequencyEntity> getTrustLevelEntities() {
        return trustLevelEntities;
    }

    public FrequencyEntity getCurDynamicHeartRate() {
        return curDynamicHeartRate;
    }

    public void setCurDynamicHeartRate(FrequencyEntity curDynamicHeartRate) {
        this.curDynamicHeartRate = curDynamicHeartRate;
    }

    public FrequencyEntity getCurStepFrequency() {
        return curStepFrequency;
    }

    public void setCurStepFrequency(FrequencyEntity curStepFrequency) {
        this.curStepFrequency = curStepFrequency;
    }

    public FrequencyEntity getCurStrokeFrequency() {
        return curStrokeFrequency;
    }

    public void setCurStrokeFrequency(FrequencyEntity curStrokeFrequency) {
        this.curStrokeFrequency = curStrokeFrequency;
    }

    public FrequencyEntity getCurBicycleFrequency() {
        return curBicycleFrequency;
    }

    public void setCurBicycleFrequency(FrequencyEntity curBicycleFrequency) {
        this.curBicycleFrequency = curBicycleFrequency;
    }

    public FrequencyEntity getCurTrustLevel() {
        return curTrustLevel;
    }

    public void setCurTrustLevel(FrequencyEntity curTrustLevel) {
        this.curTrustLevel = curTrustLevel;
    }
}
