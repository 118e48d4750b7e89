/*
 * Caches typefaces by asset path behind one class-wide lock, so each path is loaded at most once
 * per process.
 */
package com.yf.smart.weloopx.module.base.widget;

import android.content.Context;
import android.graphics.Typeface;

import com.yf.lib.log.Logger;

import java.util.HashMap;
import java.util.Map;

/**
 * Loads typefaces from the assets once; the default font when the asset is not there.
 */
public class FontLoader {

    public static final String NUMBER_FONT = "fonts/dincond_bold.otf";
    private static final Map<String, Typeface> CACHE = new HashMap<>();

    public static synchronized Typeface load(Context context, String asset) {
        if (CACHE.containsKey(asset)) {
            return CACHE.get(asset);
        }
        Typeface typeface;
        try {
            typeface = Typeface.createFromAsset(context.getAssets(), asset);
        } catch (RuntimeException e) {
            Logger.debug("FontLoader", "no font " + asset + ", default used");
            typeface = Typeface.DEFAULT;
        }
        // The fallback is cached too, so a missing asset is tried once and later calls get the
        // default with no new attempt.
        CACHE.put(asset, typeface);
        return typeface;
    }

    /**
     * Another name for load.
     */
    public static Typeface loadTypeface(Context context, String asset) {
        return load(context, asset);
    }
}
