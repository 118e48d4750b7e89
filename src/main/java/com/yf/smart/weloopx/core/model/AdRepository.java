/*
 * Keeps the current splash ad in SharedPreferences as JSON and its image as a cached file. Every
 * public method is synchronized and first loads the stored ad once. update replaces the ad,
 * keeping the cache path and counts only when both id and image are unchanged. It then downloads
 * the image when it is not on disk yet. The download's callback takes the same lock and records
 * the file only if the ad still has that id. markShown and markSkipped count for the stored ad
 * only.
 */
package com.yf.smart.weloopx.core.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.JsonParseException;
import com.yf.lib.log.Logger;
import com.yf.lib.util.gson.GsonHelper;
import com.yf.smart.weloopx.app.WeLoopApplication;
import com.yf.smart.weloopx.core.model.entity.NeoAdEntity;
import com.yf.smart.weloopx.core.model.net.HttpRequest;
import com.yf.smart.weloopx.core.model.net.http.HttpCache;

import org.xutils.common.Callback;
import org.xutils.x;

import java.io.File;

/**
 * The splash ad: the one the config last served, its image downloaded to the cache, and its
 * show/skip counts, kept in SharedPreferences.
 */
public class AdRepository {

    private static final String TAG = "AdRepository";
    private static final String PREFS = "ad_repository";
    private static final String KEY_AD = "ad";
    private static final AdRepository INSTANCE = new AdRepository();

    private NeoAdEntity ad;
    /**
     * Set only once preferences could be read, so a call made before the app context exists tries
     * again next time.
     */
    private boolean loaded;

    public static AdRepository getInstance() {
        return INSTANCE;
    }

    private SharedPreferences prefs() {
        Context context = WeLoopApplication.getAppContext();
        return context == null ? null : context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private void load() {
        if (loaded) {
            return;
        }
        SharedPreferences prefs = prefs();
        if (prefs == null) {
            return;
        }
        // Set before parsing, so stored JSON that fails to parse is not retried; the ad then stays
        // null.
        loaded = true;
        String json = prefs.getString(KEY_AD, null);
        if (!TextUtils.isEmpty(json)) {
            try {
                ad = GsonHelper.getGson().fromJson(json, NeoAdEntity.class);
            } catch (JsonParseException e) {
                Logger.exception(TAG, e);
            }
        }
    }

    private void store() {
        SharedPreferences prefs = prefs();
        if (prefs != null) {
            // Putting a null string removes the key, so a cleared ad leaves nothing stored.
            prefs.edit().putString(KEY_AD, ad == null ? null : GsonHelper.getGson().toJson(ad)).apply();
        }
    }

    /** The stored ad, or null. */
    public synchronized NeoAdEntity getAd() {
        load();
        return ad;
    }

    /** Takes the ad the config serves (null: none); a new or uncached image is downloaded. */
    public synchronized void update(NeoAdEntity served) {
        load();
        // A served ad without an id counts as none: the old image file is deleted and the stored
        // ad cleared.
        if (served == null || TextUtils.isEmpty(served.getId())) {
            deleteCache(ad);
            ad = null;
            store();
            return;
        }
        // With the same id and image, the old counts carry over; for example, an ad shown 3 times
        // stays at 3. With a changed image, the served counts are used and the old file is
        // deleted.
        if (ad != null && TextUtils.equals(ad.getId(), served.getId()) && TextUtils.equals(ad.getImage(), served.getImage())) {
            served.setCachePath(ad.getCachePath());
            served.setShownCount(ad.getShownCount());
            served.setSkippedCount(ad.getSkippedCount());
        } else {
            deleteCache(ad);
        }
        ad = served;
        store();
        // isCached also checks that the file exists, so a cache file removed from disk is
        // downloaded again.
        if (ad.isVaild() && !isCached(ad)) {
            download(ad);
        }
    }

    public synchronized void markShown(NeoAdEntity shown) {
        // A count for an ad that has since been replaced is dropped.
        if (ad != null && shown != null && TextUtils.equals(ad.getId(), shown.getId())) {
            ad.setShownCount(ad.getShownCount() + 1);
            store();
        }
    }

    public synchronized void markSkipped(NeoAdEntity skipped) {
        if (ad != null && skipped != null && TextUtils.equals(ad.getId(), skipped.getId())) {
            ad.setSkippedCount(ad.getSkippedCount() + 1);
            store();
        }
    }

    private static boolean isCached(NeoAdEntity entity) {
        return !TextUtils.isEmpty(entity.getCachePath()) && new File(entity.getCachePath()).exists();
    }

    private static void deleteCache(NeoAdEntity entity) {
        if (entity != null && !TextUtils.isEmpty(entity.getCachePath())) {
            new File(entity.getCachePath()).delete();
        }
    }

    private void download(final NeoAdEntity entity) {
        File dir = HttpCache.getDir();
        // Falls back to the app's cache directory; without a context no download starts.
        if (dir == null) {
            Context context = WeLoopApplication.getAppContext();
            if (context == null) {
                return;
            }
            dir = context.getCacheDir();
        }
        // Characters other than letters, digits, '_', '.' and '-' become '_'; for example, id "a/b
        // 1" is saved as "ad_a_b_1".
        final File file = new File(dir, "ad_" + entity.getId().replaceAll("[^A-Za-z0-9_.-]", "_"));
        HttpRequest request = HttpRequest.create(entity.getImage());
        request.setSaveFilePath(file.getAbsolutePath());
        // Turning off renaming keeps the file at exactly this path, the one recorded later.
        // Turning off resuming makes a new download start from scratch.
        request.setAutoRename(false);
        request.setAutoResume(false);
        Logger.debug(TAG, "download ad " + entity.getId() + " to " + file);
        x.http().get(request, new Callback.CommonCallback<File>() {
            @Override
            public void onSuccess(File result) {
                synchronized (AdRepository.this) {
                    // The callback runs outside the synchronized methods and takes the lock
                    // itself. A finished download is recorded only when the ad still has this id.
                    if (ad != null && TextUtils.equals(ad.getId(), entity.getId())) {
                        ad.setCachePath(result.getAbsolutePath());
                        store();
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Only logged; the cache path stays empty, so the next update of the same ad tries
                // again.
                Logger.warn(TAG, "ad image: " + ex);
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }
}
