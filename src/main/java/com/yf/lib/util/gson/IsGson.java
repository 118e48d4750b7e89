package com.yf.lib.util.gson;

/**
 * Base of the Gson beans: toString() gives the object's JSON, fromJson reads it back.
 */
public class IsGson {

    public static <T> T fromJson(String json, Class<T> type) {
        return GsonHelper.getGson().fromJson(json, type);
    }

    @Override
    public String toString() {
        return GsonHelper.getGson().toJson(this);
    }
}
