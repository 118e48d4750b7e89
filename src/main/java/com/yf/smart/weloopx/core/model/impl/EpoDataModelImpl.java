/*
 * Keeps EPO data for the device in an "epos" directory under the app's files directory, and keeps
 * the leap-second count in preferences. init must run first: it creates the EpoStorage for that
 * directory and starts a background request whose result is cached in preferences.
 * updateLocalEpoData asks the server which files to fetch for the stored GPS hour, turns the
 * returned URL and MD5 lists into file descriptors and hands them to EpoStorage to download. The
 * outcome is reported through the caller's callback, and buildEpoTask also relies on the storage
 * made by init.
 */
package com.yf.smart.weloopx.core.model.impl;

import android.content.Context;
import android.util.Log;

import com.yf.lib.log.Logger;
import com.yf.smart.weloopx.core.model.AppSettings;
import com.yf.smart.weloopx.core.model.entity.device.EpoFragmentDataEntity;
import com.yf.smart.weloopx.core.model.net.http.ResponseCallback;
import com.yf.smart.weloopx.core.model.net.result.EPOUpdateInfoResult;
import com.yf.smart.weloopx.core.model.storage.prefs.common.PrefsStore;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class EpoDataModelImpl extends AppSettings {

    private final String TAG = "GpsDebug.EpoDataModelImpl";

    private File epoDir;
    private com.yf.smart.weloopx.core.model.storage.file.epo.EpoStorage epoStorage;

    private Context context;

    @Override
    public void init(Context context) {
        this.context = context;
        this.epoDir = new File(context.getFilesDir(), "epos");
        // updateLocalEpoData and buildEpoTask dereference epoStorage, so they need init to have
        // run first.
        this.epoStorage = new com.yf.smart.weloopx.core.model.storage.file.epo.EpoStorage(epoDir);

        // The request runs asynchronously, so getLeapSecond returns the stored or default value
        // until it succeeds; a failure is ignored and leaves any earlier stored value in place.
        com.yf.smart.weloopx.core.model.net.EpoApi.requestLeapSecond(new ResponseCallback<com.yf.smart.weloopx.core.model.net.result.LeapSecondResult>() {
            @Override
            public void onSuccess(com.yf.smart.weloopx.core.model.net.result.LeapSecondResult response) {
                try {
                    int leapSecond = response.getLeapSecond();
                    // apply writes in the background, and any exception from reading the response
                    // or writing preferences is logged rather than thrown out of the network
                    // callback.
                    PrefsStore.getPrefs(EpoDataModelImpl.this.context).edit().putInt("KEY_LEAP_SECOND", leapSecond)
                            .apply();
                } catch (Throwable e) {
                    Logger.error(TAG, Log.getStackTraceString(e));
                }
            }

            @Override
            public void onFailure(int errorCode, String message) {

            }
        });
    }

    @Override
    public int getLeapSecond() {
        try {
            // Falls back to 18 both when nothing has been stored yet and, below, when reading
            // preferences throws.
            return PrefsStore.getPrefs(context).getInt("KEY_LEAP_SECOND", 18);
        } catch (Throwable e) {
            Logger.error(TAG, Log.getStackTraceString(e));
        }

        return 18;
    }

    @Override
    public void updateLocalEpoData(final ResponseCallback<Boolean> cb) {
        // The storage's current GPS hour is the only parameter of the update request.
        int gpsWeek = epoStorage.getGpsHour();

        Logger.trace(TAG, "updateLocalEpoData gpsHour:" + gpsWeek);

        com.yf.smart.weloopx.core.model.net.EpoApi.requestEpoUpdateInfo(gpsWeek, new ResponseCallback<EPOUpdateInfoResult>() {
            @Override
            public void onSuccess(EPOUpdateInfoResult result) {
                Logger.trace(TAG, "updateLocalEpoData result:" + result);

                // A null or invalid result is not treated as an error: the caller gets
                // onSuccess(false) and nothing is downloaded.
                if (result != null && result.isValid()) {
                    List<com.yf.smart.weloopx.core.model.storage.file.epo.EpoStorage.EpoFileInfo> epoFileInfoList = new ArrayList<com.yf.smart.weloopx.core.model.storage.file.epo.EpoStorage.EpoFileInfo>();
                    // URLs and MD5s are paired by index, so the MD5 list must be at least as long
                    // as the URL list, or get(i) throws IndexOutOfBoundsException.
                    for (int i = 0; i < result.getEpoFileUrls().size(); ++i) {
                        epoFileInfoList.add(new com.yf.smart.weloopx.core.model.storage.file.epo.EpoStorage.EpoFileInfo(result.getEpoFileUrls().get(i), result.getEpoFileMd5s().get(i)));
                    }

                    epoStorage.downloadEpoFiles(epoFileInfoList, new com.yf.smart.weloopx.core.model.storage.file.epo.EpoTaskCallback() {
                        @Override
                        public void onComplete(int errorCode, Object data) {
                            // Any nonzero download error code is reported as failure code 1 with
                            // no message, so the caller cannot tell download errors apart.
                            if (errorCode == 0) {
                                cb.onSuccess(true);
                            } else {
                                cb.onFailure(1, null);
                            }
                        }
                    });
                } else {
                    cb.onSuccess(false);
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                cb.onFailure(errorCode, msg);
            }
        });
    }

    @Override
    public com.yf.smart.weloopx.core.model.storage.file.epo.EpoTask buildEpoTask(EpoFragmentDataEntity epoLatestFragmentPos) {
        // Delegates to the storage created in init, passing the latest fragment position through
        // unchanged.
        return epoStorage.createTask(epoLatestFragmentPos);
    }

}
