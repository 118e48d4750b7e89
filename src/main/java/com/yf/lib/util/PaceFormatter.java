package com.yf.lib.util;

/**
 * Pace text (m'ss") from seconds per km, under the name the sport library imports.
 */
public class PaceFormatter {

    public static String formatPace(int secondsPerKm) {
        return com.yf.smart.weloopx.util.PaceFormatter.format(secondsPerKm);
    }
}
