package com.yf.smart.weloopx.core.model.entity;

import android.text.TextUtils;

import com.yf.lib.util.gson.IsGson;

/**
 * A splash ad as the config serves it, with the local state: the cached image and how often it
 * was shown or skipped.
 */
public class NeoAdEntity extends IsGson {

    private String id;
    /** Image URL. */
    private String image;
    /** Page the ad opens. */
    private String gourl;
    /** Shown from this time (ms); 0 = at once. */
    private long startTime;
    /** Shown until this time (ms); 0 = no end. */
    private long endTime;
    /** How many times it may be shown; 0 = no limit. */
    private int showTimes;
    private String cachePath;
    private int shownCount;
    private int skippedCount;

    /** True while the ad may be shown: it has an image and a page, is in its time window and under its show limit. */
    public boolean isVaild() {
        long now = System.currentTimeMillis();
        return !TextUtils.isEmpty(id) && !TextUtils.isEmpty(image) && !TextUtils.isEmpty(gourl)
                && now >= startTime && (endTime <= 0 || now < endTime)
                && (showTimes <= 0 || shownCount < showTimes);
    }

    public String getId() {
        return id;
    }

    public String getImage() {
        return image;
    }

    public String getGourl() {
        return gourl;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public String getCachePath() {
        return cachePath;
    }

    public void setCachePath(String cachePath) {
        this.cachePath = cachePath;
    }

    public int getShownCount() {
        return shownCount;
    }

    public void setShownCount(int shownCount) {
        this.shownCount = shownCount;
    }

    public int getSkippedCount() {
        return skippedCount;
    }

    public void setSkippedCount(int skippedCount) {
        this.skippedCount = skippedCount;
    }
}
