/*
 * Adapts LoginPresenter2 to the one-screen page by giving it a LoginView that routes messages to
 * BaseActivity.showMessage, and exposes its QQ and WeChat starts as public methods.
 */
package com.yf.smart.weloopx.module.login.mvp;

import android.app.Activity;

import com.yf.smart.weloopx.app.BaseActivity;
import com.yf.smart.weloopx.module.login.presenter.LoginPresenter2;
import com.yf.smart.weloopx.module.login.presenter.LoginView;

/**
 * QQ and WeChat sign-in for the one-screen login page: LoginPresenter2's, with its messages as toasts.
 */
public class ThirdPartyLoginPresenter extends LoginPresenter2 {

    public ThirdPartyLoginPresenter(final Activity activity) {
        super(activity, new LoginView() {
            @Override
            public void showToast(String message) {
                // If the activity is not a BaseActivity, the message is dropped.
                if (activity instanceof BaseActivity) {
                    ((BaseActivity) activity).showMessage(message);
                }
            }
        });
    }

    public void loginByQq() {
        startQqLogin();
    }

    public void loginByWeChat() {
        startWeChatLogin();
    }
}
