package com.yf.lib.w4.sport;

import java.io.Serializable;

/**
 * One stretch of a sleep curve: its start (minutes from the record's start), length and type
 * (0 awake, 1 light, 2 deep).
 */
public class W4SleepCurveItem implements Serializable {
    public static final byte TYPE_AWAKE = 0;
    public static final byte TYPE_LIGHT = 1;
    public static final byte TYPE_DEEP = 2;

    public short offsetInMinute;
    public short lengthInMinute;
    public byte sleepType;
}
