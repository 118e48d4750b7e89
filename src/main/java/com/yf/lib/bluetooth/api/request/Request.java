package com.yf.lib.bluetooth.api.request;

/**
 * The files a task sends: first and second data (dial files), or the three font areas.
 */
public class Request {

    private byte[] firstData;
    private byte[] secondData;
    private byte[] firstArea;
    private byte[] secondArea;
    private byte[] thirdArea;

    public byte[] getFirstData() {
        return firstData;
    }

    public Request setFirstData(byte[] firstData) {
        this.firstData = firstData;
        return this;
    }

    public byte[] getSecondData() {
        return secondData;
    }

    public byte[] getFirstArea() {
        return firstArea;
    }

    public byte[] getSecondArea() {
        return secondArea;
    }

    public byte[] getThirdArea() {
        return thirdArea;
    }

    /** The font file's areas: the font table, the index table and the GBK library. */
    public Request setAreas(byte[] firstArea, byte[] secondArea, byte[] thirdArea) {
        this.firstArea = firstArea;
        this.secondArea = secondArea;
        this.thirdArea = thirdArea;
        return this;
    }
}
