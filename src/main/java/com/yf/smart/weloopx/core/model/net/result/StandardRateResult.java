package com.yf.smart.weloopx.core.model.net.result;

/**
 * The server's goal-achievement percentages, one per day, the last being the day of endTimestamp
 * (seconds).
 */
public class StandardRateResult extends ServerResult {

    private long endTimestamp;
    private int[] standardRate;

    public long getEndTimestamp() {
        return endTimestamp;
    }

    public int[] getStandardRate() {
        return standardRate;
    }
}
