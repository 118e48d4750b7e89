/*
 * Reads the signed-in user's access token from UserManager and checks it with the server through
 * ServerApi. When the server's answer is "N", the check's callback broadcasts
 * InvalidAccessTokenEvent on AppEventBus and then tells the screen through
 * LoginView.onTokenExpired.
 */
package com.yf.smart.weloopx.module.login.presenter;

import android.content.Context;
import android.text.TextUtils;

import com.yf.lib.event.AppEventBus;
import com.yf.lib.log.Logger;
import com.yf.smart.weloopx.core.model.DataCallback;
import com.yf.smart.weloopx.core.model.ServerApi;
import com.yf.smart.weloopx.core.model.UserManager;
import com.yf.smart.weloopx.core.model.net.result.CheckAccessTokenResult;
import com.yf.smart.weloopx.event.InvalidAccessTokenEvent;

/**
 * The stored access token and its check with the server (userAction!tokenIsValid.do).
 */
public class LoginPresenter {

    private static final String TAG = "LoginPresenter";
    /**
     * The screen that is told about an expired token; this class calls only onTokenExpired on it.
     */
    private final LoginView view;

    public LoginPresenter(Context context, LoginView view) {
        this.view = view;
    }

    public String getAccessToken() {
        return UserManager.getInstance().getAccessToken();
    }

    /** A token the server no longer knows posts InvalidAccessTokenEvent and calls onTokenExpired. */
    public void verifyAccessToken() {
        // The check is asynchronous, so verifyAccessToken returns before either callback runs.
        ServerApi.getInstance().checkAccessToken(new DataCallback<CheckAccessTokenResult>() {
            @Override
            public void onSuccess(CheckAccessTokenResult result) {
                Logger.debug(TAG, "tokenIsValid=" + result.getTokenIsValid());
                // Only an exact "N" counts as expired. TextUtils.equals accepts null, so a missing
                // value or any other text leaves the token in use.
                if (TextUtils.equals("N", result.getTokenIsValid())) {
                    AppEventBus.getInstance().post(new InvalidAccessTokenEvent());
                    view.onTokenExpired();
                }
            }

            @Override
            public void onError(int code, String message) {
                // A failed request is only logged, so a network error never signs the user out
                // here.
                Logger.warn(TAG, "token check failed " + code + ": " + message);
            }
        });
    }
}
