/*
 * Gathers every recorded stream of one sport session around its ActivityEntity: GPS points, laps,
 * swim laps, status entries, heart rate, stroke, bicycle and step frequency, altitude, speed and
 * trust level. init allocates empty lists for part of these streams and attaches the activity. The
 * other streams stay null until their setters run. Two instances count as the same session when
 * their activities share a start second and a device name. hashCode is built from the same two
 * fields.
 */
package com.yf.lib.sport.entities.sport;

import com.yf.lib.sport.entities.GpsItemEntity;
import com.yf.lib.sport.entities.daily.ActivityEntity;
import com.yf.lib.sport.entities.daily.FrequencyEntity;
import com.yf.lib.sport.entities.daily.LapSpeedEntity;
import com.yf.lib.util.gson.IsGson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SportDataEntity extends IsGson implements Serializable {

    /**
     * Per-minute values kept as plain integers, unlike the other streams, which hold
     * FrequencyEntity blocks.
     */
    private List<Integer> spmEntities;
    private List<GpsItemEntity> gpsItemEntities;
    private List<LapSpeedEntity> lapSpeedEntities;
    private List<FrequencyEntity> dynamicHeartRateEntities;
    private List<FrequencyEntity> strokeFrequencyEntities;
    private List<FrequencyEntity> bicycleFrequencyEntities;
    private List<FrequencyEntity> stepFrequencyEntities;
    /**
     * Altitude, speed, trust level and step frequency lists are not created by init, so they stay
     * null until set.
     */
    private List<FrequencyEntity> altitudeInMeterEntities;
    private List<FrequencyEntity> speedInKMPer100hEntities;
    private List<FrequencyEntity> trustLevelEntities;
    private ActivityEntity activityEntity;

    /**
     * Stored and returned only; nothing in this class reads it.
     */
    private long versionCode;

    public List<FrequencyEntity> getSpeedInKMPer100hEntities() {
        return speedInKMPer100hEntities;
    }

    public void setSpeedInKMPer100hEntities(List<FrequencyEntity> speedInKMPer100hEntities) {
        this.speedInKMPer100hEntities = speedInKMPer100hEntities;
    }

    public List<FrequencyEntity> getAltitudeInMeterEntities() {
        return altitudeInMeterEntities;
    }

    public void setAltitudeInMeterEntities(List<FrequencyEntity> altitudeInMeterEntities) {
        this.altitudeInMeterEntities = altitudeInMeterEntities;
    }

    public List<FrequencyEntity> getTrustLevelEntities() {
        return trustLevelEntities;
    }

    public void setTrustLevelEntities(List<FrequencyEntity> trustLevelEntities) {
        this.trustLevelEntities = trustLevelEntities;
    }

    public List<FrequencyEntity> getStepFrequencyEntities() {
        return stepFrequencyEntities;
    }

    public void setStepFrequencyEntities(List<FrequencyEntity> stepFrequencyEntities) {
        this.stepFrequencyEntities = stepFrequencyEntities;
    }

    /**
     * Replaces eight lists with fresh empty ones, dropping any earlier contents, and returns this
     * for chaining, as in new SportDataEntity().init(activity); step, altitude, speed and trust
     * lists are left as they were.
     */
    public SportDataEntity init(ActivityEntity activityEntity){
        spmEntities = new ArrayList<>();
        gpsItemEntities = new ArrayList<>();
        dynamicHeartRateEntities = new ArrayList<>();
        strokeFrequencyEntities = new ArrayList<>();
        bicycleFrequencyEntities = new ArrayList<>();
        lapSpeedEntities = new ArrayList<>();
        swimLapEntities = new ArrayList<>();
        sportStatusEntities = new ArrayList<>();
        this.activityEntity = activityEntity;
        return this;
    }

    private List<SportStatusEntity> sportStatusEntities;
    public List<SportStatusEntity> getSportStatusEntities() {
        return sportStatusEntities;
    }
    public void setSportStatusEntities(
            List<SportStatusEntity> sportStatusEntities) {
        this.sportStatusEntities = sportStatusEntities;
    }

    private List<SwimLapEntity> swimLapEntities;
    public List<SwimLapEntity> getSwimLapEntities() {
        return swimLapEntities;
    }
    public void setSwimLapEntities(List<SwimLapEntity> swimLapEntities) {
        this.swimLapEntities = swimLapEntities;
    }

    public List<FrequencyEntity> getBicycleFrequencyEntities() {
        return bicycleFrequencyEntities;
    }

    public void setBicycleFrequencyEntities(List<FrequencyEntity> bicycleFrequencyEntities) {
        this.bicycleFrequencyEntities = bicycleFrequencyEntities;
    }

    public List<Integer> getSpmEntities() {
        return spmEntities;
    }
    public void setSpmEntities(List<Integer> spmEntities) {
        this.spmEntities = spmEntities;
    }
    public List<GpsItemEntity> getGpsItemEntities() {
        return gpsItemEntities;
    }
    public void setGpsItemEntities(List<GpsItemEntity> gpsItemEntities) {
        this.gpsItemEntities = gpsItemEntities;
    }
    public List<LapSpeedEntity> getLapSpeedEntities() {
        return lapSpeedEntities;
    }
    public void setLapSpeedEntities(List<LapSpeedEntity> lapSpeedEntities) {
        this.lapSpeedEntities = lapSpeedEntities;
    }
    public List<FrequencyEntity> getDynamicHeartRateEntities() {
        return dynamicHeartRateEntities;
    }
    public void setDynamicHeartRateEntities(
            List<FrequencyEntity> dynamicHeartRateEntities) {
        this.dynamicHeartRateEntities = dynamicHeartRateEntities;
    }
    public List<FrequencyEntity> getStrokeFrequencyEntities() {
        return strokeFrequencyEntities;
    }
    public void setStrokeFrequencyEntities(
            List<FrequencyEntity> strokeFrequencyEntities) {
        this.strokeFrequencyEntities = strokeFrequencyEntities;
    }
    public ActivityEntity getActivityEntity() {
        return activityEntity;
    }
    public void setActivityEntity(ActivityEntity activityEntity) {
        this.activityEntity = activityEntity;
    }
    public long getVersionCode() {
        return versionCode;
    }
    public void setVersionCode(long versionCode) {
        this.versionCode = versionCode;
    }

    @Override
    public boolean equals(Object o) {
        // Matching start second and device name on both activities makes two sessions equal,
        // whatever their streams hold.
        if(o instanceof SportDataEntity) {
            SportDataEntity se = (SportDataEntity) o;
            if(null != activityEntity) {
                if(null != se.activityEntity) {
                    // The first activity's device name is dereferenced directly, so a null name on
                    // it is not handled here.
                    if(activityEntity.getStartTimestampInSecond() ==  se.activityEntity.getStartTimestampInSecond() &&
                            activityEntity.getDeviceName().equals(se.activityEntity.getDeviceName())) {
                        return true;
                    }
                }
            }
        }
        // When either side lacks an activity or the fields differ, the result comes from the
        // superclass's equals.
        return super.equals(o);
    }

    @Override
    public int hashCode() {
        if(null != activityEntity) {
            Object deviceName = activityEntity.getDeviceName();
            // Combines the start second's hash times 31 with the device name's hash, using 0 for a
            // null name; equal sessions use the same two fields, so they hash alike.
            return 31 * Long.valueOf(activityEntity.getStartTimestampInSecond()).hashCode()
                    + (null == deviceName ? 0 : deviceName.hashCode());
        }
        // Without an activity, the hash comes from the superclass.
        return super.hashCode();
    }

    
}
