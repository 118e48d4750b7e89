/*
 * Holds a run of heart-rate samples: a start time in seconds, the spacing between samples, and the
 * sample values as bytes. It also keeps a flag for whether the run has been submitted. It is a
 * plain serializable holder with a readable toString.
 */
package com.yf.smart.weloopx.core.model.entity.device;

import java.io.Serializable;
import java.util.Arrays;

public class DynamicHeartRateEntity implements Serializable {

    private long timestampInSecond;
    private int intervalInSecond;
    private byte[] rates;
    /**
     * Starts false; only setIsSubmit changes it.
     */
    private boolean isSubmit = false;

    public boolean getIsSubmit() {
        return isSubmit;
    }

    public void setIsSubmit(boolean is) {
        isSubmit = is;
    }

    public long getTimestampInSecond() {
        return timestampInSecond;
    }

    public void setTimestampInSecond(long timestampInSecond) {
        this.timestampInSecond = timestampInSecond;
    }

    public int getIntervalInSecond() {
        return intervalInSecond;
    }

    public void setIntervalInSecond(int intervalInSecond) {
        this.intervalInSecond = intervalInSecond;
    }

    public byte[] getRates() {
        return rates;
    }

    public void setRates(byte[] rates) {
        this.rates = rates;
    }

    @Override
    public String toString() {
        // Arrays.toString prints each sample, or "null" when no rates are set.
        return "DynamicHeartRateEntity{" +
                "timestampInSecond=" + timestampInSecond +
                ", intervalInSecond=" + intervalInSecond +
                ", rates=" + Arrays.toString(rates) +
                ", isSubmit=" + isSubmit +
                '}';
    }

}
