package com.yf.smart.weloopx.core.util;

import com.yf.smart.weloopx.core.unit.UnitConverter;

/**
 * Speed to pace, for the run screens.
 */
public class SpeedUtils {

    public static float toPace(float metersPerSecond) {
        return UnitConverter.speedToPace(metersPerSecond);
    }
}
