package com.yf.smart.weloopx.core.model;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.yf.gattlib.core.AppCache;
import com.yf.gattlib.storage.PreferenceStore;
import com.yf.lib.crypto.DateUtils;
import com.yf.lib.log.Logger;
import com.yf.smart.weloopx.app.WeLoopApplication;
import com.yf.smart.weloopx.core.model.net.HttpRequest;
import com.yf.smart.weloopx.core.model.net.http.JsonRequestCallback;
import com.yf.smart.weloopx.core.model.net.http.ResponseCallback;
import com.yf.smart.weloopx.core.model.net.http.ServerUrls;
import com.yf.smart.weloopx.core.model.net.result.ServerResult;

import org.xutils.common.Callback;
import org.xutils.x;

import java.io.File;

/**
 * The crank-call (harass) list: asks the server for the newest list version and downloads the list
 * file into the databases folder when it is newer than the one held.
 */
public class HarassModel {

    private static final String TAG = "HarassModel";
    public static final String KEY_LAST_CHECK_TIME = "KEY_LAST_CHECK_HARASS_VERSION_TIME";
    public static final String KEY_VERSION = "KEY_HARASS_VERSION";
    private static final HarassModel instance = new HarassModel();

    /** Answer of rateAndCall!*getCallHarassRecord.do. */
    public static class HarassVersionResult extends ServerResult {
        DataList dataList;

        static class DataList {
            String url;
            String fileName;
            int version;
        }
    }

    public static HarassModel getInstance() {
        return instance;
    }

    public void download() {
        if (TextUtils.isEmpty(UserManager.getInstance().getAccessToken())) {
            Logger.info(TAG, "empty token");
            return;
        }
        HttpRequest request = HttpRequest.create(ServerUrls.getCallHarassRecordUrl());
        x.http().get(request, new JsonRequestCallback<>(HarassVersionResult.class,
                new ResponseCallback<HarassVersionResult>() {
                    @Override
                    public void onSuccess(HarassVersionResult result) {
                        onVersion(result.dataList);
                    }

                    @Override
                    public void onFailure(int code, String message) {
                        Logger.warn(TAG, "harass version failed " + code + ": " + message);
                    }
                }));
    }

    private void onVersion(HarassVersionResult.DataList info) {
        PreferenceStore prefs = AppCache.getInstance().getPreferences();
        prefs.putString(KEY_LAST_CHECK_TIME, DateUtils.getCurrentTime("yyyy-MM-dd HH:mm"));
        int held = prefs.getInt(KEY_VERSION, 0);
        if (info == null || TextUtils.isEmpty(info.url) || info.version <= held) {
            Logger.info(TAG, "no newer harass file, held version " + held);
            return;
        }
        String fileName = TextUtils.isEmpty(info.fileName) ? Uri.parse(info.url).getLastPathSegment() : info.fileName;
        Context context = WeLoopApplication.getAppContext();
        File target = context.getDatabasePath(fileName);
        target.getParentFile().mkdirs();
        final int version = info.version;
        HttpRequest request = HttpRequest.create(info.url);
        request.setSaveFilePath(target.getAbsolutePath());
        request.setAutoRename(false);
        x.http().get(request, new Callback.CommonCallback<File>() {
            @Override
            public void onSuccess(File file) {
                AppCache.getInstance().getPreferences().putInt(KEY_VERSION, version);
                Logger.info(TAG, "harass file " + file + " version " + version);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Logger.warn(TAG, "harass file download failed: " + ex);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                Logger.warn(TAG, "harass file download cancelled");
            }

            @Override
            public void onFinished() {
            }
        });
    }
}
