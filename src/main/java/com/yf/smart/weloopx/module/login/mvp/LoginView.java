package com.yf.smart.weloopx.module.login.mvp;

/**
 * The one-screen login page as LoginPresenter drives it.
 */
public interface LoginView {

    void hideProgress();

    void showProgress(String msg);

    void showToast(String msg);

    void onLoginFailed();

    void saveCredentials(String account, String password);

    void openMainActivity();

    void onSyncDone();
}
