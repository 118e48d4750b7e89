/*
 * Keeps one recorded call under the Gson base, so its fields map to JSON keys of the same name.
 * The no-argument constructor serves Gson, which fills the fields directly. The two-argument one
 * starts a new record with only its number and time. Every flag is a plain int and reads 0 until
 * it is set.
 */
package com.yf.smart.weloopx.core.model.entity.firewall;

import com.yf.lib.util.gson.IsGson;

/**
 * One incoming call as the firewall records it: number, time (ms, as text), whether it was handled,
 * its sign state and type, and whether it was connected.
 */
public class IncomingCallRecordEntity extends IsGson {

    private String number;
    private String name;
    /**
     * Kept as text rather than a long, so callers parse it themselves when they need the time as a
     * number.
     */
    private String time;
    private int isHandle;
    private int signState;
    private int signType;
    private int connectedState;

    public IncomingCallRecordEntity() {
    }

    /**
     * Leaves name null and all four int flags at 0; the setters fill them in later.
     */
    public IncomingCallRecordEntity(String number, String time) {
        this.number = number;
        this.time = time;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public int getIsHandle() {
        return isHandle;
    }

    public void setIsHandle(int isHandle) {
        this.isHandle = isHandle;
    }

    public int getSignState() {
        return signState;
    }

    public void setSignState(int signState) {
        this.signState = signState;
    }

    public int getSignType() {
        return signType;
    }

    public void setSignType(int signType) {
        this.signType = signType;
    }

    public int getConnectedState() {
        return connectedState;
    }

    public void setConnectedState(int connectedState) {
        this.connectedState = connectedState;
    }
}
