/*
 * Holds a count and the time it happened, as a serializable IsGson entity.
 */
package com.yf.smart.weloopx.core.model.entity.device;

import com.yf.smart.weloopx.core.model.entity.base.IsGson;

import java.io.Serializable;

public class HeartRateEntity  extends IsGson implements Serializable{

    protected int times;
    /**
     * Starts at Long.MIN_VALUE until setHappenDate is called.
     */
    protected long happenDate = Long.MIN_VALUE;

    public int getTimes() {
        return times;
    }

    public void setTimes(int times) {
        this.times = times;
    }

    public long getHappenDate() {
        return happenDate;
    }

    public void setHappenDate(long happenDate) {
        this.happenDate = happenDate;
    }

}
