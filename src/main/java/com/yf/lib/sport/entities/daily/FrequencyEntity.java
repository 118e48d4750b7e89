/*
 * Holds one block of samples packed into a byte array, with a start second, an interval and a
 * per-sample width in bytes. getValue reads the i-th sample from that array as little-endian. One-
 * and two-byte samples read as unsigned, except altitude, which reads as signed. The size helpers
 * give the byte lengths this block takes in two layouts, and getValueCount turns the raw byte
 * length into a sample count.
 */
package com.yf.lib.sport.entities.daily;

import java.io.Serializable;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

/**
 * 这个类表示来自APP、手表记录的固定时间内的采样采样实体，含义：在timestamp的那一秒内，步频/速度/心率的累计值为 FrequencyEntity.rates，该数据的实体占用空间大小（是byte还是整型、浮点型等）为itemSize(字节数)
 */
public class FrequencyEntity  implements Serializable {
    public static final int DATA_TYPE_SPM = 0;
    public static final int DATA_TYPE_PACE = 1;
    public static final int DATA_TYPE_ALTITUDE = 2;

    /**
     * Width of one sample in bytes; getValue decodes only 1, 2, 4 or 8 and returns 0 for any other
     * width.
     */
    private int itemSize;
    private int cadenceType;

    public int getItemSize() {
        return itemSize;
    }
    public void setItemSize(int itemSize) {
        this.itemSize = itemSize;
    }
    public int getCadenceType() {
        return cadenceType;
    }
    public void setCadenceType(int cadenceType) {
        this.cadenceType = cadenceType;
    }

    private boolean isSubmit=false;

    public boolean isSubmit() {
        return isSubmit;
    }

    public void setSubmit(boolean submit) {
        isSubmit = submit;
    }

    private long timestampInSecond;
    private int intervalInSecond;
    private byte[] rates;

    public long getTimestampInSecond() {
        return timestampInSecond;
    }
    public void setTimestampInSecond(long timestampInSecond) {
        this.timestampInSecond = timestampInSecond;
    }
    public int getIntervalInSecond() {
        return intervalInSecond;
    }
    public void setIntervalInSecond(int intervalInSecond) {
        this.intervalInSecond = intervalInSecond;
    }

    public byte[] getRates() {
        return rates;
    }

    public void setRates(byte[] rates) {
        this.rates = rates;
    }

    /**
     * Six fixed bytes plus one byte per raw rate byte; null rates count as zero, so the result is
     * 6.
     */
    public int getByteCountInNetBuffer() {
        if(null != rates) {
            return 6 + rates.length;
        }
        return 6;
    }

    /**
     * Ten fixed bytes plus each rate byte scaled by the given width, e.g. 4 rates with itemSize 2
     * give 10 + 8 = 18.
     */
    public int getByteCountInFrequency(int itemSize) {
        if(null != rates) {
            return 10 + rates.length * itemSize;
        }
        return 10;
    }

    public int getRatesCount() {
        if(null == rates) {
            return 0;
        }
        return rates.length;
    }

    /**
     * Altitude samples are read with sign kept; every other type uses the unsigned read for one-
     * and two-byte widths.
     */
    public long getValue(int i, int dataType){
        if(FrequencyEntity.DATA_TYPE_ALTITUDE == dataType) {
            return getAltitudeValue(i);
        }else {
            return getValue(i);
        }
    }

    private long getValue(int i) {
        // The window starts at i * itemSize, e.g. i = 3 with itemSize 2 reads bytes 6 and 7;
        // little-endian bytes 0x34, 0x12 give 0x1234 = 4660.
        ByteBuffer buffer = ByteBuffer.wrap(rates, i * itemSize, itemSize);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        if(itemSize == 1) {
            // The mask turns byte 0xFF into 255 instead of -1; two-byte values are masked the same
            // way to stay within 0..65535.
            return buffer.get() & 0xff;
        } else if(itemSize == 2) {
            return buffer.getShort() & 0xffff;
        } else if(itemSize == 4) {
            // Four- and eight-byte values are not masked, so their sign is kept.
            return buffer.getInt();
        } else if(itemSize == 8) {
            return buffer.getLong();
        }
        return 0;
    }
    private long getAltitudeValue(int i) {
        ByteBuffer buffer = ByteBuffer.wrap(rates, i * itemSize, itemSize);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        if(itemSize == 1) {
            // No mask here, so byte 0xFF reads as -1 and negative altitudes survive.
            return buffer.get();
        } else if(itemSize == 2) {
            return buffer.getShort();
        } else if(itemSize == 4) {
            return buffer.getInt();
        } else if(itemSize == 8) {
            return buffer.getLong();
        }
        return 0;
    }

    public int getValueCount() {
        // Samples are raw bytes divided by width, e.g. 10 bytes with itemSize 2 give 5; null rates
        // give 0.
        return getRatesCount()/itemSize;
    }

    @Override
    public String toString() {
        return "FrequencyEntity{" +
                "timestampInSecond=" + timestampInSecond +
                ", intervalInSecond=" + intervalInSecond +
                ", rates=" + Arrays.toString(rates) +
                ", isSubmit=" + isSubmit +
                '}';
    }

}
