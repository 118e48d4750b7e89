/*
 * Builds form-field maps for the account endpoints and posts them through ServerApi's singleton.
 * Login and registration share storeUser, which converts the LoginResult and treats a reply
 * without an access token as a failure. Reset and code requests hand the plain ServerResult to the
 * caller unchanged. isProfileComplete lets callers decide whether the first-profile pages are
 * still needed.
 */
package com.yf.smart.weloopx.module.login.presenter;

import android.text.TextUtils;

import com.yf.lib.log.Logger;
import com.yf.smart.weloopx.core.model.DataCallback;
import com.yf.smart.weloopx.core.model.ServerApi;
import com.yf.smart.weloopx.core.model.UserManager;
import com.yf.smart.weloopx.core.model.entity.UserAccountEntity;
import com.yf.smart.weloopx.core.model.entity.UserReaderEntity;
import com.yf.smart.weloopx.core.model.net.http.ServerUrls;
import com.yf.smart.weloopx.core.model.net.result.ServerResult;
import com.yf.smart.weloopx.module.login.entity.LoginResult;

import java.util.HashMap;
import java.util.Map;

/**
 * The account server calls of the login pages: password login, SMS code, registration and
 * password reset. A login or registration stores the returned user and token in UserManager.
 */
public class AccountPresenter {
    private static final String TAG = "AccountPresenter";
    /** SMS code types. */
    public static final String CODE_REGISTER = "1";
    public static final String CODE_RESET = "2";

    /**
     * The callback passes through storeUser, so a reply without an access token reaches onError
     * even when the request itself succeeded.
     */
    public void login(String mobile, String pwd, DataCallback<UserReaderEntity> callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("mobile", mobile);
        params.put("pwd", pwd);
        ServerApi.getInstance().post(ServerUrls.getUserLoginUrl(), params, LoginResult.class, storeUser(callback));
    }

    public void register(UserAccountEntity account, DataCallback<UserReaderEntity> callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("mobile", account.getMobile());
        params.put("pwd", account.getPwd());
        params.put("checkCode", account.getCheckCode());
        ServerApi.getInstance().post(ServerUrls.getUserRegisterUrl(), params, LoginResult.class, storeUser(callback));
    }

    /**
     * The reply is not stored, so nobody is signed in afterwards; RegisterPresenter follows this
     * call with a login.
     */
    public void resetPassword(UserAccountEntity account, DataCallback<ServerResult> callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("mobile", account.getMobile());
        params.put("pwd", account.getPwd());
        params.put("checkCode", account.getCheckCode());
        ServerApi.getInstance().post(ServerUrls.getResetPwdUrl(), params, ServerResult.class, callback);
    }

    /** Asks the server to text a code to mobile; type is CODE_REGISTER or CODE_RESET. */
    public void sendVerifyCode(String mobile, String type, DataCallback<ServerResult> callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("mobile", mobile);
        params.put("type", type);
        // type is sent as given and not checked against the two constants.
        ServerApi.getInstance().post(ServerUrls.getRandomCodeUrl(), params, ServerResult.class, callback);
    }

    /** A profile with weight 0, stature 0 or no nickname still needs the first-profile pages. */
    public static boolean isProfileComplete(UserReaderEntity user) {
        UserAccountEntity account = user == null ? null : user.getUserEntity();
        // Each of the three fields must be set. Example: weight 60, stature 0 and nickname "Li"
        // give false, as does a null user.
        return account != null && account.getWeight() != 0 && account.getStature() != 0
                && !TextUtils.isEmpty(account.getNickname());
    }

    private DataCallback<LoginResult> storeUser(final DataCallback<UserReaderEntity> callback) {
        return new DataCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult result) {
                UserReaderEntity user = result.toUser();
                // A reply without a token is a failure: the result's own code and message go to
                // onError, and nothing is saved.
                if (TextUtils.isEmpty(user.getAccessToken())) {
                    callback.onError(result.getResult(), result.getMessage());
                    return;
                }
                // Saved before the caller's onSuccess, so screens opened from there can already
                // read the user from UserManager.
                UserManager.getInstance().saveUser(user);
                Logger.debug(TAG, "signed in as " + user.getUserId());
                callback.onSuccess(user);
            }

            @Override
            public void onError(int code, String message) {
                callback.onError(code, message);
            }
        };
    }
}
