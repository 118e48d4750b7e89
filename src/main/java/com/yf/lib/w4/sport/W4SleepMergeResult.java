package com.yf.lib.w4.sport;

import java.util.ArrayList;
import java.util.List;

/**
 * Two sleep curves joined into one, with the totals counted on the joined curve.
 */
public class W4SleepMergeResult {

    /** The joined curve and its totals. */
    public static class Sleep {
        public List<W4SleepCurveItem> curve = new ArrayList<>();
        public int awakeCount;
        public int awakeTimeInSecond;
        public int deepTimeInSecond;
        public int lightTimeInSecond;
    }

    public final Sleep w4Sleep = new Sleep();
}
