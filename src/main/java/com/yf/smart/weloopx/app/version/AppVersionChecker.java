/*
 * Checks the server once per calendar day for a newer app version and publishes the verdict to
 * observers. checkVersion runs performCheck on an IO thread. A successful reply is compared,
 * component by component, with a fixed installed version, and the result is posted to
 * updateLiveData; the emitted flag is only logged. The stored check date in preferences limits
 * server calls to one success per day. isVersionUnseen and markVersionShown are a separate pair:
 * the UI uses them to remember which version it showed and on which day.
 */
package com.yf.smart.weloopx.app.version;

import android.arch.lifecycle.MutableLiveData;
import android.text.TextUtils;
import android.util.Log;

import com.yf.gattlib.app.GattApp;
import com.yf.lib.log.Logger;
import com.yf.lib.util.DateUtil;
import com.yf.smart.weloopx.core.model.net.HttpRequest;
import com.yf.smart.weloopx.core.model.net.http.JsonRequestCallback;
import com.yf.smart.weloopx.core.model.net.http.ResponseCallback;
import com.yf.smart.weloopx.core.model.net.http.ServerUrls;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.xutils.x;

public class AppVersionChecker {
    private static AppVersionChecker instance;

    /**
     * Lazily creates the single instance on first call; later calls return the same object, so
     * updateLiveData observers and checkVersion share one state.
     */
    public static AppVersionChecker getInstance() {
        if (instance == null) {
            instance = new AppVersionChecker();
        }
        return instance;
    }

    /**
     * Receives a VersionCheckResult only when the reply has a parseable version and a non-empty
     * url; postValue lets the IO thread running performCheck hand it to observers on the main
     * thread.
     */
    public final MutableLiveData<VersionCheckResult> updateLiveData = new MutableLiveData<>();

    /**
     * Does nothing once disposed; a null hasUpdate makes only the closing onComplete call.
     */
    private void emitResultOnce(ObservableEmitter<Boolean> emitter, Boolean hasUpdate) {
        if (!emitter.isDisposed()) {
            if (hasUpdate != null)
                emitter.onNext(hasUpdate);
            emitter.onComplete();
        }
    }

    /**
     * Splits on literal dots and keeps each part that parses as an int. A bad part is skipped, not
     * stored as zero, so "5.x.3" yields [5, 3]. Null or empty input yields an empty list, which
     * performCheck treats as no usable version.
     */
    private List<Integer> parseVersionNumbers(String version) {
        List<Integer> result = new ArrayList<>();
        if (!TextUtils.isEmpty(version)) {
            String[] elements = version.split("\\.");
            for (String element : elements) {
                try {
                    result.add(Integer.parseInt(element));
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * Both conditions must hold: nothing was shown today, and the version differs from the last
     * one shown. E.g. with 5.5.0 shown yesterday, 5.5.0 gives false and 5.6.0 gives true; any
     * version asked about on the day something was shown gives false.
     */
    public boolean isVersionUnseen(String version) {
        int currDate = DateUtil.toDateInt(Calendar.getInstance());
        int lastCheckDate = GattApp.getInstance().getPreferences().getInt("VersionShowedDate", 0);
        String lastVersion = GattApp.getInstance().getPreferences().getString("VersionShowedVersion", "");

        return lastCheckDate != currDate && !TextUtils.equals(version, lastVersion);
    }

    /**
     * Stores today's date and this version, so isVersionUnseen returns false for the rest of the
     * day, and for this version on later days.
     */
    public void markVersionShown(String version) {
        int currDate = DateUtil.toDateInt(Calendar.getInstance());
        GattApp.getInstance().getPreferences().put("VersionShowedDate", currDate);
        GattApp.getInstance().getPreferences().put("VersionShowedVersion", version);
    }


    /**
     * Fire-and-forget: the chain runs performCheck on an IO scheduler thread and only logs what it
     * emits or any error; the Disposable is not kept.
     */
    public void checkVersion() {
        Observable.create((ObservableOnSubscribe<Object>) emitter -> performCheck(emitter))
                .subscribeOn(Schedulers.io())
                .subscribe(result -> logCheckResult((Boolean) result), error -> logError(error));
    }

    /**
     * The stored date is written only in onSuccess, so a failed request lets the next call retry
     * the same day. When the date already matches, it returns without emitting anything.
     */
    private void performCheck(ObservableEmitter emitter) {
        Logger.debug("AppVersionChecker", "开始检测");
        int lastCheckDate = GattApp.getInstance().getPreferences().getInt("AppVersionCheckDate", 0);
        int currDate = DateUtil.toDateInt(Calendar.getInstance());

        if (currDate == lastCheckDate) {
            Logger.debug("AppVersionChecker", "lastCheckDate相等" + lastCheckDate);
            return;
        }
        // Asynchronous GET; the callback fires later and reports through emitter, so the
        // Observable emits only then.
        HttpRequest request = HttpRequest.create(ServerUrls.getAndroidUpdateUrl());
        x.http().get(request, new JsonRequestCallback<>(VersionResult.class, new ResponseCallback<VersionResult>() {
            @Override
            public void onSuccess(VersionResult result) {
                // Stores the date before parsing, so even a reply with no usable version counts as
                // today's check.
                GattApp.getInstance().getPreferences().put("AppVersionCheckDate", currDate);
                List<Integer> newVersionNumber = parseVersionNumbers(result.version);
                if (!newVersionNumber.isEmpty() && !TextUtils.isEmpty(result.url)) {
                    // 当前应用版本
                    List<Integer> oldVersionNumber = parseVersionNumbers("5.4.24");
                    VersionCheckResult checkResult = new VersionCheckResult();
                    checkResult.result = result;
                    checkResult.hasUpdate = false;

                    boolean decided = false;
                    // Compares over the shorter list, and the first differing component decides.
                    // E.g. old [5,4,24] against new [5,5,0]: index 1 has 4 < 5, so there is an
                    // update. Against [5,4,3], index 2 has 24 > 3, so it is decided with no
                    // update.
                    int checkLength = newVersionNumber.size() > oldVersionNumber.size() ? oldVersionNumber.size() : newVersionNumber.size();
                    for (int i = 0; i < checkLength && !decided; i++) {
                        if (oldVersionNumber.get(i) < newVersionNumber.get(i)) {
                            checkResult.hasUpdate = true;
                            decided = true;
                        } else if (oldVersionNumber.get(i) > newVersionNumber.get(i)) {
                            decided = true;
                        }
                    }

                    // If the shared prefix is equal, a longer new list is an update: [5,4,24]
                    // against [5,4,24,1] gives true, while an equal or shorter new list does not.
                    if (!decided && newVersionNumber.size() > oldVersionNumber.size())
                        checkResult.hasUpdate = true;

                    updateLiveData.postValue(checkResult);
                }
                // Emits true for any successful reply, whether or not an update was found or
                // posted; the flag only reaches the log.
                emitResultOnce(emitter, true);
            }

            @Override
            public void onFailure(int code, String errMsg) {
                // A failed request emits false and leaves the stored check date unchanged.
                emitResultOnce(emitter, false);
            }
        }));
    }

    private static void logCheckResult(Boolean result) {
        Logger.debug("AppVersionChecker", "检测结果" + result);
    }

    private static void logError(Throwable error) {
        Logger.debug("AppVersionChecker", Log.getStackTraceString(error));
    }
}
