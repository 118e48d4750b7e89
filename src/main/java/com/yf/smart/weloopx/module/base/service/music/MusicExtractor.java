/*
 * Base for the readers that turn a player broadcast into a MusicInfo. isSupported tells whether a
 * subclass can read an intent, extract does the reading, and getExtra is their shared string
 * reader.
 */
package com.yf.smart.weloopx.module.base.service.music;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.util.Log;

import com.yf.smart.weloopx.util.AppLog;

public abstract class MusicExtractor {
    public static final String UNKNOWN = "Unknown";

    /**
     * Returns null when the key is absent; an OutOfMemoryError while reading is logged and yields
     * an empty string, which the subclasses' isEmpty checks turn into UNKNOWN.
     */
    protected String getExtra(@NonNull Intent intent, @NonNull String key) {
        String extra;
        try {
            extra = intent.getStringExtra(key);
        } catch (OutOfMemoryError e) {
            extra = "";
            AppLog.log("MusicExtractor", Log.getStackTraceString(e));
        }
        return extra;
    }

    public abstract boolean isSupported(Intent intent);

    public abstract MusicInfo extract(Intent intent);
}
