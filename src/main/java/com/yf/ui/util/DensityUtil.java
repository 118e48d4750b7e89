package com.yf.ui.util;

import android.content.Context;

/** dp to px conversion (float result). */
public class DensityUtil {

    public static float toPixels(Context context, float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }
}
