/*
 * Returns a copy of a drawable resource tinted with a colour resource.
 */
package com.yf.smart.weloopx.module.base.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;

/**
 * A drawable resource tinted with a colour resource.
 */
public class DrawableUtils {

    public static Drawable tintDrawable(Context context, int drawableRes, int colorRes) {
        // mutate gives this drawable its own state, so the tint does not spread to other users of
        // the same resource; wrap lets setTint work on older platform versions.
        Drawable drawable = DrawableCompat.wrap(ContextCompat.getDrawable(context, drawableRes).mutate());
        DrawableCompat.setTint(drawable, ContextCompat.getColor(context, colorRes));
        return drawable;
    }
}
