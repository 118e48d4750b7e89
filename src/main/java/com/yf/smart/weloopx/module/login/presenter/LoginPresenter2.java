package com.yf.smart.weloopx.module.login.presenter;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.yf.lib.log.Logger;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.app.WeLoopApplication;
import com.yf.smart.weloopx.module.login.activity.LoginNavigator;

/**
 * Sign-in through QQ and WeChat: opens the QQ entry page or asks WeChat for an auth code
 * (its answer arrives at WXEntryActivity).
 */
public class LoginPresenter2 {
    private static final String TAG = "LoginPresenter2";
    private static final String QQ_ENTRY = "com.yf.smart.weloopx.module.login.activity.QqEntryActivity";

    private Activity activity;
    private LoginView view;
    private IWXAPI weChatApi;

    public LoginPresenter2(Activity activity) {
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
        if (weChatApi == null) {
            weChatApi = WXAPIFactory.createWXAPI(activity, WeLoopApplication.wechatAppId, true);
        }
        if (!weChatApi.isWXAppInstalled()) {
            view.showToast(activity.getString(R.string.login_wechat_not_installed));
            return;
        }
        weChatApi.registerApp(WeLoopApplication.wechatAppId);
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "weloop_login";
        boolean sent = weChatApi.sendReq(req);
        Logger.debug(TAG, "WeChat auth request sent=" + sent);
    }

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
            if (activity instanceof LoginNavigator) {
                ((LoginNavigator) activity).hideProgress();
                ((LoginNavigator) activity).showMessage(message);
                ((LoginNavigator) activity).showProgress();
            }
        }
    }
}
