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
import com.yf.smart.weloopx.core.model.net.http.ServerUrls;

/**
 * The signed-in user and access token, kept in SharedPreferences.
 */
public class UserManager {

    private static final String TAG = "UserManager";
    private static final String PREFS = "user_manager";
    private static final String KEY_USER = "user";
    private static final UserManager INSTANCE = new UserManager();

    private UserReaderEntity user;
    private boolean loaded;

    public static UserManager getInstance() {
        return INSTANCE;
    }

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
        load();
        user = entity;
        store();
        Logger.debug(TAG, "saved user " + (entity == null ? null : entity.getUserId()));
    }

    /** Replaces the signed-in user's profile after it was saved to the server. */
    public synchronized void saveAccount(UserAccountEntity account) {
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
        ServerApi.getInstance().post(ServerUrls.getRegDateByTokenUrl(), null, RegisterDateEntity.class,
                new DataCallback<RegisterDateEntity>() {
                    @Override
                    public void onSuccess(RegisterDateEntity data) {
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
}
