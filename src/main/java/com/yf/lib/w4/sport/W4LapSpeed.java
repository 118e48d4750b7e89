package com.yf.lib.w4.sport;

import java.io.Serializable;

/**
 * One lap of a run: its distance and duration.
 */
public class W4LapSpeed implements Serializable {
    public int distanceInCm;
    public int durationInSecond;
}
