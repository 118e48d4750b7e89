// Stand-in for Tencent's QQ SDK (com.tencent.tauth): Tencent, the QQ sign-in entry point.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

/**
 * Stand-in for the QQ SDK's Tencent. There is no QQ app: a run sets what the next login() answers
 * (setNextLoginResponse, setNextLoginError or setNextLoginCancel); login() then calls the listener
 * back on the main thread. With nothing set the login stays pending. onActivityResultData reads a
 * result Intent in the SDK's form (extras key_error_code, key_error_msg, key_error_detail,
 * key_response as a JSON string).
 */
public class Tencent {

    private static final int REQUEST_LOGIN = 11101;
    private static final int REQUEST_API = 10102;

    private interface Answer {
        void deliver(IUiListener listener);
    }

    private static Answer nextLogin;

    private String accessToken;

    private Tencent() {
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    public static synchronized void setNextLoginResponse(final JSONObject response) {
        nextLogin = listener -> listener.onComplete(response);
    }

    public static synchronized void setNextLoginError(final UiError error) {
        nextLogin = listener -> listener.onError(error);
    }

    public static synchronized void setNextLoginCancel() {
        nextLogin = IUiListener::onCancel;
    }

    private static synchronized Answer takeNextLogin() {
        Answer answer = nextLogin;
        nextLogin = null;
        return answer;
    }

    public int login(Activity activity, String scope, final IUiListener listener) {
        final Answer answer = takeNextLogin();
        if (answer != null && listener != null) {
            new Handler(Looper.getMainLooper()).post(() -> answer.deliver(listener));
        }
        return 0;
    }

    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (requestCode != REQUEST_LOGIN && requestCode != REQUEST_API) {
            return false;
        }
        if (listener == null) {
            return true;
        }
        if (resultCode != Activity.RESULT_OK || data == null) {
            listener.onCancel();
            return true;
        }
        int errorCode = data.getIntExtra("key_error_code", 0);
        if (errorCode != 0) {
            listener.onError(new UiError(errorCode, data.getStringExtra("key_error_msg"),
                    data.getStringExtra("key_error_detail")));
            return true;
        }
        String response = data.getStringExtra("key_response");
        try {
            listener.onComplete(response == null ? new JSONObject() : new JSONObject(response));
        } catch (Exception e) {
            listener.onError(new UiError(-4, "json error", response));
        }
        return true;
    }

    public void setAccessToken(String token, String expiresIn) {
        this.accessToken = token;
    }

    public void setOpenId(String openId) {
    }

    public String getAccessToken() {
        return accessToken;
    }
}
