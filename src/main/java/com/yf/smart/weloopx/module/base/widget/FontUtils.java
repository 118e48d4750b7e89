package com.yf.smart.weloopx.module.base.widget;

import android.content.Context;
import android.graphics.Typeface;

/**
 * A typeface from the app's assets (FontLoader's cache).
 */
public class FontUtils {

    public static Typeface getTypeface(Context context, String asset) {
        return FontLoader.load(context, asset);
    }
}
