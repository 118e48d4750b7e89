package com.yf.lib.ui;

import android.content.Context;

import com.yf.ui.util.DensityUtil;

/**
 * Converts layout units (dp) to pixels for the current screen, as DensityUtil does.
 */
public class ScreenAdapter {

    private static final ScreenAdapter instance = new ScreenAdapter();
    private Context context;

    public static void init(Context context) {
        instance.context = context.getApplicationContext();
    }

    public static ScreenAdapter getInstance() {
        return instance;
    }

    public float toPx(float dp) {
        return DensityUtil.toPixels(context, dp);
    }

    public float scale(float dp) {
        return toPx(dp);
    }
}
