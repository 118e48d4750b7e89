/*
 * Converts whole dp to pixels, rounding DensityUtil's float result to the nearest int.
 */
package com.yf.ui.util;

import android.content.Context;

/** dp to px conversion. */
public class DensityUtils {

    public static int dpToPx(Context context, int dp) {
        return Math.round(DensityUtil.toPixels(context, dp));
    }
}
