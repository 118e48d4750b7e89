/*
 * Fetches the app config from the server and keeps its parts in two places. The ad goes into a
 * volatile field that lasts only as long as the process. The time offset and the curve-smoothing
 * flag go into a private SharedPreferences file that the getters read back. The chart and locus
 * guide states live in the same file and never touch the server. Every preference read or write
 * first asks for the application context; until one exists, reads give 0 or false and writes are
 * dropped.
 */
package com.yf.smart.weloopx.core.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.yf.smart.weloopx.app.WeLoopApplication;
import com.yf.smart.weloopx.core.model.entity.NeoAdEntity;
import com.yf.smart.weloopx.core.model.net.HttpRequest;
import com.yf.smart.weloopx.core.model.net.http.JsonRequestCallback;
import com.yf.smart.weloopx.core.model.net.http.ResponseCallback;
import com.yf.smart.weloopx.core.model.net.http.ServerUrls;
import com.yf.smart.weloopx.core.model.net.result.ServerResult;

import org.xutils.x;

/**
 * The app settings the server hands out (time offset, curve smoothing, the splash ad) and the
 * guide states, kept in SharedPreferences.
 */
public class AppConfig {

    static final String CONFIG_URL = "https://sys.wearable.example/Index/appconfig";
    private static final String PREFS = "app_config";
    private static final String KEY_TIME_OFFSET = "time_offset";
    private static final String KEY_CURVE_SMOOTH = "curve_smooth";
    private static final String KEY_CHART_GUIDE = "chart_guide_state";
    private static final String KEY_LOCUS_GUIDE = "locus_guide_state";
    private static final AppConfig INSTANCE = new AppConfig();

    /**
     * Volatile so that readers on other threads see the last reference written by load.
     */
    private volatile NeoAdEntity adConfig;

    public static AppConfig getInstance() {
        return INSTANCE;
    }

    /** The config answer. */
    static class ConfigResult extends ServerResult {
        int timeOffset;
        boolean curveSmooth;
        NeoAdEntity ad;
    }

    /**
     * Returns null while the application has no context yet, which is why every caller checks for
     * null before reading or writing.
     */
    private SharedPreferences prefs() {
        Context context = WeLoopApplication.getAppContext();
        return context == null ? null : context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * On success the ad is replaced in memory and the two settings are written with apply(), which
     * updates the in-memory preferences at once and writes to disk later, so a getter called right
     * after already sees the new values; the callback is told only after both. On failure nothing
     * changes, so the previous ad and settings stay.
     */
    public void load(final ConfigCallback callback) {
        HttpRequest request = HttpRequest.create(ServerUrls.parseUrl(CONFIG_URL));
        x.http().get(request, new JsonRequestCallback<>(ConfigResult.class, new ResponseCallback<ConfigResult>() {
            @Override
            public void onSuccess(ConfigResult result) {
                adConfig = result.ad;
                SharedPreferences prefs = prefs();
                if (prefs != null) {
                    prefs.edit().putInt(KEY_TIME_OFFSET, result.timeOffset)
                            .putBoolean(KEY_CURVE_SMOOTH, result.curveSmooth).apply();
                }
                callback.onSuccess();
            }

            @Override
            public void onFailure(int code, String message) {
                callback.onError(code, message);
            }
        }));
    }

    /** The ad of the last config loaded, or null. */
    public NeoAdEntity getAdConfig() {
        return adConfig;
    }

    /**
     * Gives 0 both before any successful load and when there is no context, so a stored 0 cannot
     * be told apart from an absent value.
     */
    public int getTimeOffset() {
        SharedPreferences prefs = prefs();
        return prefs == null ? 0 : prefs.getInt(KEY_TIME_OFFSET, 0);
    }

    public boolean isCurveSmoothEnabled() {
        SharedPreferences prefs = prefs();
        return prefs != null && prefs.getBoolean(KEY_CURVE_SMOOTH, false);
    }

    /**
     * 0 is the state before any setChartGuideState, the same default the locus guide state uses.
     */
    public int getChartGuideState() {
        SharedPreferences prefs = prefs();
        return prefs == null ? 0 : prefs.getInt(KEY_CHART_GUIDE, 0);
    }

    public void setChartGuideState(int state) {
        SharedPreferences prefs = prefs();
        if (prefs != null) {
            prefs.edit().putInt(KEY_CHART_GUIDE, state).apply();
        }
    }

    public int getLocusGuideState() {
        SharedPreferences prefs = prefs();
        return prefs == null ? 0 : prefs.getInt(KEY_LOCUS_GUIDE, 0);
    }

    public void setLocusGuideState(int state) {
        SharedPreferences prefs = prefs();
        if (prefs != null) {
            prefs.edit().putInt(KEY_LOCUS_GUIDE, state).apply();
        }
    }
}
