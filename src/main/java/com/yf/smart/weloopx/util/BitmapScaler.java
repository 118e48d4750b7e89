package com.yf.smart.weloopx.util;

import android.graphics.Bitmap;

/**
 * Scales a bitmap so that its larger side is the given size in pixels.
 */
public class BitmapScaler {

    public static Bitmap scale(Bitmap bitmap, float size) {
        if (bitmap == null || size < 1) {
            return bitmap;
        }
        float ratio = size / Math.max(bitmap.getWidth(), bitmap.getHeight());
        int w = Math.max(1, Math.round(bitmap.getWidth() * ratio));
        int h = Math.max(1, Math.round(bitmap.getHeight() * ratio));
        return Bitmap.createScaledBitmap(bitmap, w, h, true);
    }
}
