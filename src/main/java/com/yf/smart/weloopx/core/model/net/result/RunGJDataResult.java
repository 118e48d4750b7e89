/*
 * Carries a server response with four per-record lists: step values, GpsItemEntity points,
 * DynamicHeartRateEntity samples and W4LapSpeed entries, on top of whatever ServerResult holds.
 * Setters store the given list reference and getters return it, so edits made through either side
 * show in this object.
 */
package com.yf.smart.weloopx.core.model.net.result;

import com.yf.lib.w4.sport.W4LapSpeed;
import com.yf.smart.weloopx.core.model.entity.GpsItemEntity;
import com.yf.smart.weloopx.core.model.entity.device.DynamicHeartRateEntity;

import java.util.List;

public class RunGJDataResult extends ServerResult {

    /**
     * Package-private fields with no initializer stay null until a setter or the owning package
     * assigns them, so callers must handle a null list as well as an empty one.
     */
    List<Integer> stepData;
    List<GpsItemEntity> lacusData;
    List<DynamicHeartRateEntity> heardData;
    List<W4LapSpeed> w4LapSpeedData;

    public List<Integer> getStepData() {
        return stepData;
    }

    public void setStepData(List<Integer> stepData) {
        this.stepData = stepData;
    }

    public List<GpsItemEntity> getLacusData() {
        return lacusData;
    }

    public void setLacusData(List<GpsItemEntity> lacusData) {
        this.lacusData = lacusData;
    }

    public List<DynamicHeartRateEntity> getHeardData() {
        return heardData;
    }

    public void setHeardData(List<DynamicHeartRateEntity> heardData) {
        this.heardData = heardData;
    }

    public List<W4LapSpeed> getW4LapSpeedData() {
        return w4LapSpeedData;
    }

    public void setW4LapSpeedData(List<W4LapSpeed> w4LapSpeedData) {
        this.w4LapSpeedData = w4LapSpeedData;
    }

    @Override
    public String toString() {
        // Prints each list through its own toString and then appends the superclass output after
        // "} ".
        return "RunGJDataResult{" +
                "stepData=" + stepData +
                ", lacusData=" + lacusData +
                ", heardData=" + heardData +
                ", w4LapSpeedData=" + w4LapSpeedData +
                "} " + super.toString();
    }
}
