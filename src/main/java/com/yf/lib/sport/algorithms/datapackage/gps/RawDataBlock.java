package com.yf.lib.sport.algorithms.datapackage.gps;

/**
 * One column block of GPS data: its field type and bytes.
 */
public class RawDataBlock {
    public int type;
    public byte[] data;
    public int length;
}
