package com.yf.lib.sport.entities.sport;

import java.io.Serializable;

/**
 * A status change of a record (start, pause, continue, end) at a time.
 */
public class SportStatusEntity implements Serializable {

    private long timestampInSecond;
    private int sportStatus;

    public long getTimestampInSecond() {
        return timestampInSecond;
    }

    public void setTimestampInSecond(long timestampInSecond) {
        this.timestampInSecond = timestampInSecond;
    }

    public int getSportStatus() {
        return sportStatus;
    }

    public void setSportStatus(int sportStatus) {
        this.sportStatus = sportStatus;
    }
}
