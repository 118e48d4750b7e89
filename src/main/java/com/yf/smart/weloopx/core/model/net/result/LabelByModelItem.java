/*
 * Gson-mapped record of one activity label: start and end times, distance, calorie, step count,
 * speed and frequency figures, and an Extension. The fields are plain values with no logic, and
 * the getters and setters pass them through unchanged.
 */
package com.yf.smart.weloopx.core.model.net.result;

import com.google.gson.annotations.JsonAdapter;
import com.yf.lib.sport.entities.daily.Extension;
import com.yf.lib.util.gson.IsGson;
import com.yf.lib.util.gson.UglyJsonDeserializer;

public class LabelByModelItem extends IsGson {
    long addTime;
    int calorie;
    int distance;
    long endTime;
    int frequencyAverage;
    int frequencyFastest;
    int frequencySlowest;
    long happendate;
    String labelUuid;
    int speedAverage;
    int speedFastest;
    int speedSlowest;
    long startTime;
    int step;

    /**
     * Read through the named deserializer instead of Gson's default. The field starts as an empty
     * Extension, so it stays non-null when the key is absent from the JSON.
     */
    @JsonAdapter(UglyJsonDeserializer.class)
    Extension extension = new Extension();

    public long getAddTime() {
        return addTime;
    }

    public void setAddTime(long addTime) {
        this.addTime = addTime;
    }

    /**
     * The unit appears only in the getter name; setCalorie stores the same raw value with no
     * conversion.
     */
    public int getCalorieInSmallCal() {
        return calorie;
    }

    public void setCalorie(int calorie) {
        this.calorie = calorie;
    }

    public int getDistanceInMeter() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    /**
     * The getter name says seconds, but the setter takes the number as is, so a value set here
     * comes back unchanged.
     */
    public long getEndTimeInSecond() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public int getFrequencyAverage() {
        return frequencyAverage;
    }

    public void setFrequencyAverage(int frequencyAverage) {
        this.frequencyAverage = frequencyAverage;
    }

    public int getFrequencyFastest() {
        return frequencyFastest;
    }

    public void setFrequencyFastest(int frequencyFastest) {
        this.frequencyFastest = frequencyFastest;
    }

    public int getFrequencySlowest() {
        return frequencySlowest;
    }

    public void setFrequencySlowest(int frequencySlowest) {
        this.frequencySlowest = frequencySlowest;
    }

    public long getHappendate() {
        return happendate;
    }

    public void setHappendate(long happendate) {
        this.happendate = happendate;
    }

    public String getLabelUuid() {
        return labelUuid;
    }

    public void setLabelUuid(String labelUuid) {
        this.labelUuid = labelUuid;
    }

    /**
     * Only the average speed getter names a unit; fastest and slowest are returned as stored.
     */
    public int getSpeedAverageInSecondPerKm() {
        return speedAverage;
    }

    public void setSpeedAverage(int speedAverage) {
        this.speedAverage = speedAverage;
    }

    public int getSpeedFastest() {
        return speedFastest;
    }

    public void setSpeedFastest(int speedFastest) {
        this.speedFastest = speedFastest;
    }

    public int getSpeedSlowest() {
        return speedSlowest;
    }

    public void setSpeedSlowest(int speedSlowest) {
        this.speedSlowest = speedSlowest;
    }

    public long getStartTimeInSecond() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public int getStep() {
        return step;
    }

    public void setStep(int step) {
        this.step = step;
    }

    public Extension getExtension() {
        return extension;
    }

    public void setExtension(Extension extension) {
        // Setting null replaces the default empty Extension, so getExtension can then return null.
        this.extension = extension;
    }
}
