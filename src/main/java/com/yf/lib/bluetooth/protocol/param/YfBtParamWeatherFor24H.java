package com.yf.lib.bluetooth.protocol.param;

/**
 * The watch's 24-hour weather file, as the bytes sent to file index 80.
 */
public class YfBtParamWeatherFor24H {

    private byte[] data = new byte[0];

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data == null ? new byte[0] : data;
    }
}
