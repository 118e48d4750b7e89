/*
 * Derives heart-rate zone limits from the current user's age and maps a heart rate to one of five
 * zones, numbered 0 to 4.
 */
package com.yf.smart.weloopx.module.sport.chart;

import com.yf.smart.weloopx.core.model.UserManager;

public class HeartRateZones {

    int[] zoneLimits = new int[6];

    public HeartRateZones() {
        // Age 30 gives max 187 and limits 93, 112, 130, 149, 168 and 187.
        int max = (int) (208 - 0.7 * UserManager.getInstance().getUser().getAgeInYear());
        zoneLimits[0] = (int) (0.5 * max);
        zoneLimits[1] = (int) (0.6 * max);
        zoneLimits[2] = (int) (0.7 * max);
        zoneLimits[3] = (int) (0.8 * max);
        zoneLimits[4] = (int) (0.9 * max);
        zoneLimits[5] = (int) (1.0 * max);
    }

    public int zoneOf(int heartRate) {

        // Only limits 1 to 4 are compared, so for age 30 a rate of 112 or below is zone 0 and
        // anything above 168 is zone 4.
        if (heartRate > zoneLimits[4]) {
            return 4;
        }

        if (heartRate > zoneLimits[3]) {
            return 3;
        }

        if (heartRate > zoneLimits[2]) {
            return 2;
        }

        if (heartRate > zoneLimits[1]) {
            return 1;
        }

        return 0;
    }
}
