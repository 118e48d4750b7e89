/*
 * One Gson built once and shared by all callers; HTML escaping is off, so characters such as < and
 * & are written as they are.
 */
package com.yf.lib.util.gson;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * The app's one shared Gson.
 */
public final class GsonHelper {

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private GsonHelper() {
    }

    public static Gson getGson() {
        return GSON;
    }
}
