package com.yf.smart.weloopx.util;

/**
 * Pace text (m'ss") from seconds per km.
 */
public class PaceFormatter {

    public static String format(int secondsPerKm) {
        return ChartBuilder.formatPace(secondsPerKm);
    }
}
