package com.yf.smart.weloopx.core.model.entity.device;

/**
 * EPO data ready for the watch: the bytes, the range they cover (with a CRC per 6-hour unit) and
 * when to look for newer data.
 */
public class EpoDataInfo {

    private final byte[] epoBuffer;
    private final long nextUpdateDelayInMs;
    private final EpoFragmentDataEntity epoInfo;

    public EpoDataInfo(byte[] epoBuffer, long nextUpdateDelayInMs, EpoFragmentDataEntity epoInfo) {
        this.epoBuffer = epoBuffer;
        this.nextUpdateDelayInMs = nextUpdateDelayInMs;
        this.epoInfo = epoInfo;
    }

    public byte[] getEpoBuffer() {
        return epoBuffer;
    }

    public long getNextUpdateDelayInMs() {
        return nextUpdateDelayInMs;
    }

    public EpoFragmentDataEntity getEpoInfo() {
        return epoInfo;
    }
}
