package com.yf.lib.util.gson;

import com.google.gson.Gson;

/**
 * The shared Gson under the name some callers import; see {@link GsonHelper}.
 */
public final class GsonUtils {

    private GsonUtils() {
    }

    public static Gson getGson() {
        return GsonHelper.getGson();
    }
}
