/*
 * Keeps one signed-in user, with its access token, as JSON under a single SharedPreferences key
 * and in memory, behind one shared instance. The stored JSON is read lazily by load() on the first
 * access. Every change to the user goes through a synchronized method that updates the in-memory
 * copy and writes it back with store(). The same preferences file also holds the calendar's saved
 * date and offset, and a last-sync time kept apart for each user id. The network calls post
 * through ServerApi; the register-date and rate calls fold the answer into the signed-in user or a
 * fresh rate entity before calling back.
 */
package com.yf.smart.weloopx.core.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.JsonParseException;
import com.yf.lib.log.Logger;
import com.yf.lib.util.gson.GsonHelper;
import com.yf.smart.weloopx.app.WeLoopApplication;
import com.yf.smart.weloopx.core.model.entity.RegisterDateEntity;
import com.yf.smart.weloopx.core.model.entity.UserAccountEntity;
import com.yf.smart.weloopx.core.model.entity.UserReaderEntity;
import com.yf.smart.weloopx.core.model.entity.device.StandardRateEntity;
import com.yf.smart.weloopx.core.model.net.result.StandardRateResult;
import com.yf.smart.weloopx.core.model.net.http.ServerUrls;
import com.yf.smart.weloopx.core.model.net.result.WeChatSportBindResult;
import com.yf.smart.weloopx.core.model.net.result.WeChatSportStateResult;

import java.util.HashMap;
import java.util.Map;

/**
 * The signed-in user and access token, kept in SharedPreferences.
 */
public class UserManager {

    private static final String TAG = "UserManager";
    private static final String PREFS = "user_manager";
    private static final String KEY_USER = "user";
    private static final UserManager INSTANCE = new UserManager();

    /**
     * In-memory copy of the stored user. It is null when nobody is signed in or the stored JSON
     * could not be parsed. It is read and replaced only under this instance's lock, by way of
     * load() and the synchronized methods.
     */
    private UserReaderEntity user;
    /**
     * Set only once the preferences were reached. A call made before the application context
     * exists returns null without marking the user as read, so the next call tries again.
     */
    private boolean loaded;

    public static UserManager getInstance() {
        return INSTANCE;
    }

    /**
     * Returns null while the application context is not yet available. Every caller checks for
     * that and falls back to a default or skips the write.
     */
    private SharedPreferences prefs() {
        Context context = WeLoopApplication.getAppContext();
        return context == null ? null : context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private synchronized UserReaderEntity load() {
        if (!loaded) {
            SharedPreferences prefs = prefs();
            if (prefs != null) {
                loaded = true;
                String json = prefs.getString(KEY_USER, null);
                if (!TextUtils.isEmpty(json)) {
                    try {
                        user = GsonHelper.getGson().fromJson(json, UserReaderEntity.class);
                    } catch (JsonParseException e) {
                        // A corrupt value is logged and user stays null, so the app behaves as
                        // signed out. Because loaded is already true, the file is not read again
                        // until store() overwrites the bad JSON.
                        Logger.exception(TAG, e);
                    }
                }
            }
        }
        return user;
    }

    private void store() {
        SharedPreferences prefs = prefs();
        if (prefs != null) {
            // putString with null removes the key, which load() then treats as no user.
            prefs.edit().putString(KEY_USER, user == null ? null : GsonHelper.getGson().toJson(user)).apply();
        }
    }

    /** The signed-in user, or null. */
    public UserReaderEntity getUser() {
        return load();
    }

    public UserReaderEntity getCurrentUser() {
        return load();
    }

    /** Stores the user a login or registration returned, with its access token. */
    public synchronized void saveUser(UserReaderEntity entity) {
        // Marks the stored user as read before replacing it. Otherwise a later first load() would
        // parse the stored JSON and put that object in place of entity.
        load();
        user = entity;
        store();
        Logger.debug(TAG, "saved user " + (entity == null ? null : entity.getUserId()));
    }

    /** Replaces the signed-in user's profile after it was saved to the server. */
    public synchronized void saveAccount(UserAccountEntity account) {
        // Does nothing when no user is signed in, so a profile saved while logged out is dropped.
        if (load() != null) {
            user.setUserEntity(account);
            store();
        }
    }

    /** Forgets the user and token. */
    public synchronized void logout() {
        load();
        user = null;
        store();
        Logger.debug(TAG, "logged out");
    }

    public String getUserId() {
        UserReaderEntity u = load();
        // Never returns null: a missing user or id gives "", which keeps string building such as
        // the last-sync key from producing "null".
        return u == null || u.getUserId() == null ? "" : u.getUserId();
    }

    public String getAccessToken() {
        UserReaderEntity u = load();
        return u == null || u.getAccessToken() == null ? "" : u.getAccessToken();
    }

    public String getToken() {
        return getAccessToken();
    }

    public boolean isTokenEmpty() {
        return TextUtils.isEmpty(getAccessToken());
    }

    /**
     * Anyone without a non-empty token counts as a guest, including a signed-in user whose token
     * is null or empty.
     */
    public boolean isGuest() {
        return isTokenEmpty();
    }

    /** yyyy-MM-dd, or "" when unknown. */
    public String getRegisterDate() {
        UserReaderEntity u = load();
        return u == null || u.getRegisterDate() == null ? "" : u.getRegisterDate();
    }

    /** Asks the server for the register date and stores it on the signed-in user. */
    public void fetchRegisterDate(final DataCallback<RegisterDateEntity> callback) {
        // Posts with no parameters.
        ServerApi.getInstance().post(ServerUrls.getRegDateByTokenUrl(), null, RegisterDateEntity.class,
                new DataCallback<RegisterDateEntity>() {
                    @Override
                    public void onSuccess(RegisterDateEntity data) {
                        // Takes the same lock as the synchronized methods, so the user cannot be
                        // replaced or logged out between the null check and the store. A blank
                        // date leaves the stored one as it was. The caller's callback runs after
                        // the lock is released.
                        synchronized (UserManager.this) {
                            if (load() != null && !TextUtils.isEmpty(data.getRegisterDate())) {
                                user.setRegisterDate(data.getRegisterDate());
                                store();
                            }
                        }
                        callback.onSuccess(data);
                    }

                    @Override
                    public void onError(int code, String message) {
                        callback.onError(code, message);
                    }
                });
    }

    /** Asks the WeChat Sport host for the message that binds uid (the official account's QR text). */
    public void bindWeChatSport(boolean alpha, String uid, String sign, DataCallback<WeChatSportBindResult> callback) {
        // uid and sign are passed through unchanged; alpha is handed to ServerUrls to choose the
        // URL.
        Map<String, Object> params = new HashMap<>();
        params.put("uids", uid);
        params.put("sign", sign);
        ServerApi.getInstance().post(ServerUrls.getWeixinStep01Url(alpha), params, WeChatSportBindResult.class, callback);
    }

    /** Asks the WeChat Sport host whether uid is bound. */
    public void getWeChatSportBindState(boolean alpha, String uid, String sign, DataCallback<WeChatSportStateResult> callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("uids", uid);
        params.put("sign", sign);
        ServerApi.getInstance().post(ServerUrls.getWeixinStep02Url(alpha), params, WeChatSportStateResult.class, callback);
    }

    /** Uploads uid's step count at timeSec (seconds) to WeChat Sport. */
    public void sendStepToWeChat(boolean alpha, String uid, int step, String sign, long timeSec,
                                 DataCallback<WeChatSportBindResult> callback) {
        // Same parameters as the two calls above, plus the step count and the time in seconds,
        // sent under the names step and time.
        Map<String, Object> params = new HashMap<>();
        params.put("uids", uid);
        params.put("step", step);
        params.put("time", timeSec);
        params.put("sign", sign);
        ServerApi.getInstance().post(ServerUrls.getWeixinStep03Url(alpha), params, WeChatSportBindResult.class, callback);
    }

    private static final String KEY_SAVED_DATE = "saved_date";
    private static final String KEY_OFFSET_DAYS = "offset_days";
    private static final String KEY_LAST_SYNC = "last_sync_time";
    /**
     * One SyncState for the whole app, shared by every caller of getSyncState(). It is not
     * persisted, so a restart begins with no sync running.
     */
    private final SyncState syncState = new SyncState();
    /**
     * Cache for getStandardRate(). It belongs to one user id and is replaced when the signed-in
     * user changes.
     */
    private StandardRateEntity standardRate;

    /** The date (yyyy-MM-dd) the daily calendar was left on, or "". */
    public String getSavedDate() {
        SharedPreferences prefs = prefs();
        return prefs == null ? "" : prefs.getString(KEY_SAVED_DATE, "");
    }

    /** Days the daily calendar reaches past the saved date. */
    public int getOffsetDays() {
        SharedPreferences prefs = prefs();
        return prefs == null ? 0 : prefs.getInt(KEY_OFFSET_DAYS, 0);
    }

    public SyncState getSyncState() {
        return syncState;
    }

    /** Seconds of the last finished sync with the watch, 0 when none. */
    public long getLastSyncTime() {
        SharedPreferences prefs = prefs();
        // The user id is appended to a fixed prefix, so each account keeps its own time. User "42"
        // reads "last_sync_time42"; a guest with no id reads the bare prefix.
        return prefs == null ? 0 : prefs.getLong(KEY_LAST_SYNC + getUserId(), 0);
    }

    public void setLastSyncTime(long seconds) {
        SharedPreferences prefs = prefs();
        if (prefs != null) {
            prefs.edit().putLong(KEY_LAST_SYNC + getUserId(), seconds).apply();
        }
    }

    /** The signed-in user's goal-achievement rates known here; fetched ones are added to it. */
    public synchronized StandardRateEntity getStandardRate() {
        String userId = getUserId();
        // A different user id, including "" after logout, replaces the cached rates with an empty
        // entity for the current user.
        if (standardRate == null || !userId.equals(standardRate.getUsrId())) {
            standardRate = new StandardRateEntity();
            standardRate.setUserId(userId);
        }
        return standardRate;
    }

    /** Asks the server for the daily goal-achievement rates up to the day of timeMs. */
    public void fetchStandardRate(long timeMs, final DataCallback<StandardRateEntity> callback) {
        Map<String, Object> params = new HashMap<>();
        // The server takes seconds: timeMs 90061500 becomes 90061 by integer division.
        params.put("endTime", timeMs / 1000);
        ServerApi.getInstance().post(ServerUrls.getReachStandardPointUrl(), params, StandardRateResult.class,
                new DataCallback<StandardRateResult>() {
                    @Override
                    public void onSuccess(StandardRateResult data) {
                        StandardRateEntity entity = new StandardRateEntity();
                        // The user id is read when the answer arrives, not when the request was
                        // sent, so a login change in between tags the rates with the new user.
                        entity.setUserId(getUserId());
                        entity.setEndTimestamp(data.getEndTimestamp());
                        // A missing rate array becomes an empty one, so callers can read its
                        // length without a null check.
                        entity.setStandardRate(data.getStandardRate() == null ? new int[0] : data.getStandardRate());
                        callback.onSuccess(entity);
                    }

                    @Override
                    public void onError(int code, String message) {
                        callback.onError(code, message);
                    }
                });
    }
}
