/*
 * Computes the default time zone's offset from GMT as a signed byte counting either half hours or
 * quarter hours. A static unit setting, which starts at 0 (half hours) and can only be set to 0 or
 * 1, decides which of the two currentOffset returns.
 */
package com.yf.lib.bluetooth.device;

import android.support.annotation.NonNull;

import java.util.TimeZone;

@SuppressWarnings("all")
public class TimeZoneUtil {

    /**
     * 时区偏移量的单位有两种。
     * 0 表示以半小时为单位。
     * 1 表示以15分钟为单位。
     * <p>
     * 默认是0。
     */
    private static int offsetUnit;

    /**
     * 这里设置时区的单位。用来区分偏移量的值是表示多少半小时，还是多少15分钟。
     *
     * @param unit 0 表示半小时，1 表示15分钟
     */
    public static void setOffsetUnit(int unit) {
        if (unit == 0 || unit == 1) {
            offsetUnit = unit;
        } else {
            throw new IllegalArgumentException("Can't set timezone offset unit=" + unit);
        }
    }

    /**
     * 返回当前时区和格林尼治时区的偏移量，单位取决于流程中设置的。
     */
    public static byte currentOffset() {
        if (offsetUnit == 0) {
            return currentHalfHourOffset();
        } else if (offsetUnit == 1) {
            return currentQuarterHourOffset();
        } else {
            throw new RuntimeException("Timezone offset unit=" + offsetUnit + " is illegal");
        }
    }

    /**
     * 返回当前时区和格林尼治时区的偏移量，单位是半小时。
     * 例如北京时间，偏移量是8个小时。那么就是16。
     */
    public static byte currentHalfHourOffset() {
        TimeZone tz = TimeZone.getDefault();
        return halfHourOffset(tz);
    }

    /**
     * @param tz 一个时区
     * @return 计算指定时区和格林尼治时区的偏移量，单位是半小时。
     */
    public static byte halfHourOffset(@NonNull TimeZone tz) {
        // getOffset includes daylight saving at the current instant, and integer division
        // truncates toward zero. Example: UTC+5:45 is 345 minutes, giving 11 half hours with the
        // remainder dropped; UTC-3:30 is -210 minutes, giving -7.
        long offset = tz.getOffset(System.currentTimeMillis()) / 1000 / 60 / 30;
        return (byte) offset;
    }

    /**
     * 返回当前时区和格林尼治时区的偏移量，单位是15分钟。
     */
    public static byte currentQuarterHourOffset() {
        TimeZone tz = TimeZone.getDefault();
        return quarterHourOffset(tz);
    }

    /**
     * @param tz 一个时区
     * @return 计算指定时区和格林尼治时区的偏移量，单位是15分钟。
     */
    public static byte quarterHourOffset(@NonNull TimeZone tz) {
        // Same calculation in 15-minute steps: 345 minutes gives 23, and UTC+8 gives 32.
        long offset = tz.getOffset(System.currentTimeMillis()) / 1000 / 60 / 15;
        return (byte) offset;
    }

}
