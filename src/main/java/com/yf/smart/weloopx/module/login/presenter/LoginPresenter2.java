/*
 * Drives third-party sign-in and account binding for QQ and WeChat. QQ sign-in launches an entry
 * activity by class name. WeChat sign-in creates an IWXAPI on first use, checks that the app is
 * installed and sends an auth request; requestWeChatToken later exchanges the returned code for a
 * token over HTTP. Either token then passes through submitQqAuth or submitWeChatAuth into
 * submitThirdAuth, which posts to the bind or the third-party login URL and reports the outcome
 * through LoginView.
 */
package com.yf.smart.weloopx.module.login.presenter;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.yf.lib.log.Logger;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.app.WeLoopApplication;
import com.yf.smart.weloopx.core.model.DataCallback;
import com.yf.smart.weloopx.core.model.ServerApi;
import com.yf.smart.weloopx.core.model.UserManager;
import com.yf.smart.weloopx.core.model.entity.UserReaderEntity;
import com.yf.smart.weloopx.core.model.net.HttpRequest;
import com.yf.smart.weloopx.core.model.net.http.ServerUrls;
import com.yf.smart.weloopx.core.model.net.result.ServerResult;
import com.yf.smart.weloopx.module.base.auth.TokenCallback;
import com.yf.smart.weloopx.module.login.activity.LoginNavigator;
import com.yf.smart.weloopx.module.login.entity.LoginResult;
import com.yf.smart.weloopx.module.login.entity.WeChatEntity;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.x;

import java.util.HashMap;
import java.util.Map;

/**
 * Sign-in through QQ and WeChat: opens the QQ entry page or asks WeChat for an auth code
 * (its answer arrives at WXEntryActivity).
 */
public class LoginPresenter2 {
    private static final String TAG = "LoginPresenter2";
    /**
     * Started by class name through setClassName, so a name that is not registered only shows up
     * at run time as ActivityNotFoundException, which startQqLogin catches.
     */
    private static final String QQ_ENTRY = "com.yf.smart.weloopx.module.login.activity.QqEntryActivity";
    private static final String QQ_PLATFORM = "qq";
    private static final String WECHAT_TOKEN_URL = "https://api.weixin.qq.com/sns/oauth2/access_token";

    private Activity activity;
    private LoginView view;
    private IWXAPI weChatApi;

    public LoginPresenter2(Activity activity) {
        // A host activity that implements LoginView receives the callbacks directly. Any other
        // activity gets a NavigatorView, which overrides only showToast, so every other callback
        // falls to LoginView's empty defaults.
        this(activity, activity instanceof LoginView ? (LoginView) activity : new NavigatorView(activity));
    }

    public LoginPresenter2(Activity activity, LoginView view) {
        this.activity = activity;
        this.view = view;
    }

    public void startQqLogin() {
        Intent intent = new Intent().setClassName(activity, QQ_ENTRY);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Logger.error(TAG, "no QQ entry page: " + e);
            view.showToast(e.getMessage());
        }
    }

    public void startWeChatLogin() {
        // The API object is created once per presenter and reused until release sets it back to
        // null.
        if (weChatApi == null) {
            weChatApi = WXAPIFactory.createWXAPI(activity, WeLoopApplication.wechatAppId, true);
        }
        // When WeChat is not installed, a toast is shown and no request is sent.
        if (!weChatApi.isWXAppInstalled()) {
            view.showToast(activity.getString(R.string.login_wechat_not_installed));
            return;
        }
        // The app is registered with its id before each sendReq. The result of sendReq is only
        // logged, so a refused request gives the user no message here.
        weChatApi.registerApp(WeLoopApplication.wechatAppId);
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "weloop_login";
        boolean sent = weChatApi.sendReq(req);
        Logger.debug(TAG, "WeChat auth request sent=" + sent);
    }

    /** Signs in (type 0) or binds the signed-in account (type 1) with a QQ sign-in's token. */
    public void submitQqAuth(String token, String expires, String openId, int type) {
        // The fields sent to the server. Here platform is fixed to "qq", while the WeChat path
        // takes its platform key from the caller.
        Map<String, Object> params = new HashMap<>();
        params.put("platform", QQ_PLATFORM);
        params.put("openId", openId);
        params.put("token", token);
        params.put("expires", expires);
        submitThirdAuth(params, type);
    }

    /** Exchanges WeChat's sign-in code for its token; the answer's JSON goes to callback. */
    public void requestWeChatToken(String code, final TokenCallback callback) {
        // Exchanges the code from WeChat's auth answer at WeChat's token endpoint, using the app's
        // WeChat credentials and grant_type authorization_code.
        Uri.Builder url = Uri.parse(WECHAT_TOKEN_URL).buildUpon()
                .appendQueryParameter("appid", WeLoopApplication.wechatAppId)
                .appendQueryParameter("secret", WeLoopApplication.wechatAppSecret)
                .appendQueryParameter("code", code)
                .appendQueryParameter("grant_type", "authorization_code");
        x.http().get(HttpRequest.create(url), new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String json) {
                // An HTTP success can still carry a WeChat error body, so the JSON is checked
                // before the callback hears of success; for example, {"errcode":1,"errmsg":"bad"}
                // reaches onFailure as "bad".
                String error = weChatError(json);
                if (error == null) {
                    callback.onSuccess(json);
                } else {
                    callback.onFailure(error);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Logger.error(TAG, "WeChat token exchange failed: " + ex);
                // After release the activity is null, so the exception's own message is used
                // instead of the auth_failed text; String.valueOf turns a null message into
                // "null".
                callback.onFailure(activity == null ? String.valueOf(ex.getMessage())
                        : activity.getString(R.string.auth_failed));
            }

            // Cancellation and completion are ignored; only onSuccess and onError reach the
            // callback.
            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /** Signs in (type 0) or binds the signed-in account (type 1) with WeChat's token. */
    public void submitWeChatAuth(String key, String accessToken, WeChatEntity entity, int type) {
        Map<String, Object> params = new HashMap<>();
        params.put("platform", key);
        params.put("openId", entity.getOpenid());
        params.put("unionId", entity.getUnionid());
        params.put("token", accessToken);
        // expires_in is sent as text, the same form as the QQ path, where expires already arrives
        // as a String.
        params.put("expires", String.valueOf(entity.getExpires_in()));
        submitThirdAuth(params, type);
    }

    private void submitThirdAuth(Map<String, Object> params, int type) {
        // Loading is shown before the request, and every outcome below hides it, either directly
        // or through onThirdAuthFailed. After release the text is "".
        view.showLoading(activity == null ? "" : activity.getString(R.string.login_in_progress));
        // type 1 binds the third-party identity to the account already signed in. Any other value,
        // not only 0, takes the login path below.
        if (type == 1) {
            ServerApi.getInstance().post(ServerUrls.getAccountBindOpenIdUrl(), params, ServerResult.class,
                    new DataCallback<ServerResult>() {
                        @Override
                        public void onSuccess(ServerResult data) {
                            view.hideLoading();
                            view.onBindComplete();
                        }

                        @Override
                        public void onError(int code, String message) {
                            onThirdAuthFailed(code, message);
                        }
                    });
            return;
        }
        ServerApi.getInstance().post(ServerUrls.getThirdLoginUrl(), params, LoginResult.class,
                new DataCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult result) {
                        // The server can send a readable body that has no access token. That case
                        // is treated as a failure using the result's own code and message, and no
                        // user is saved.
                        UserReaderEntity user = result.toUser();
                        if (TextUtils.isEmpty(user.getAccessToken())) {
                            onThirdAuthFailed(result.getResult(), result.getMessage());
                            return;
                        }
                        // The user is saved before the view is told, so whatever screen follows
                        // reads the new session from UserManager.
                        UserManager.getInstance().saveUser(user);
                        view.hideLoading();
                        // A user whose profile AccountPresenter.isProfileComplete rejects is sent
                        // to registration instead of to onLoginSuccess.
                        if (AccountPresenter.isProfileComplete(user)) {
                            view.onLoginSuccess();
                        } else {
                            view.onRegisterRequired();
                        }
                    }

                    @Override
                    public void onError(int code, String message) {
                        onThirdAuthFailed(code, message);
                    }
                });
    }

    /**
     * Shared failure path for both the bind and the login requests: it logs, hides loading, shows
     * the message and then calls onLoginFailed.
     */
    private void onThirdAuthFailed(int code, String message) {
        Logger.warn(TAG, "third-party sign-in failed: " + code + " " + message);
        view.hideLoading();
        view.showToast(message);
        view.onLoginFailed();
    }

    /** WeChat's error text when json is an error answer ({"errcode":..,"errmsg":..}) or unreadable. */
    private static String weChatError(String json) {
        try {
            JSONObject object = new JSONObject(json);
            // An answer counts as an error when errcode is non-zero or access_token is missing.
            // Without errmsg the text is "errcode " plus the code; for example, {"foo":1} gives
            // "errcode 0".
            if (object.optInt("errcode", 0) != 0 || !object.has("access_token")) {
                return object.optString("errmsg", "errcode " + object.optInt("errcode"));
            }
            return null;
        } catch (JSONException | RuntimeException e) {
            return String.valueOf(json);
        }
    }

    /**
     * Drops the activity and WeChat API references; after this, the null checks in
     * requestWeChatToken's error path and in submitThirdAuth pick their fallback text.
     */
    public void release() {
        weChatApi = null;
        activity = null;
    }

    /** Shows the presenter's messages through the login host's message dialog. */
    private static final class NavigatorView implements LoginView {
        private final Activity activity;

        NavigatorView(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void showToast(String message) {
            // Only a host that implements LoginNavigator shows anything. The progress indicator is
            // hidden while the message is shown and then shown again.
            if (activity instanceof LoginNavigator) {
                ((LoginNavigator) activity).hideProgress();
                ((LoginNavigator) activity).showMessage(message);
                ((LoginNavigator) activity).showProgress();
            }
        }
    }
}
