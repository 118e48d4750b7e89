/*
 * Keeps the banner list as one JSON string in a private SharedPreferences file. saveBanners
 * encodes the whole list with Gson and replaces the stored string, and getBanners decodes it back.
 */
package com.yf.smart.weloopx.core.model.storage.banner;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.yf.smart.weloopx.app.WeLoopApplication;
import com.yf.smart.weloopx.core.model.entity.BannerEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * The last banners fetched, kept in SharedPreferences.
 */
public class BannerStorage {

    private static final String PREFS = "banner_cache";
    private static final String KEY = "banners";

    private static SharedPreferences prefs() {
        return WeLoopApplication.getAppContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static List<BannerEntity> getBanners() {
        // With nothing stored, the default "[]" decodes to an empty list.
        List<BannerEntity> banners = new Gson().fromJson(prefs().getString(KEY, "[]"),
                new TypeToken<List<BannerEntity>>() { }.getType());
        // Gson returns null for a stored "null", which is what toJson writes for a null list; the
        // check keeps the result non-null.
        return banners == null ? new ArrayList<BannerEntity>() : banners;
    }

    public static void saveBanners(List<BannerEntity> banners) {
        // apply writes to disk in the background, but getBanners sees the new value at once.
        prefs().edit().putString(KEY, new Gson().toJson(banners)).apply();
    }
}
