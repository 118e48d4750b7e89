package com.yf.smart.weloopx.module.login.mvp;

/**
 * The register / reset-password page as RegisterPresenter drives it.
 */
public interface RegisterView {

    void hideProgress();

    void showProgress(String msg);

    void showToast(String msg);

    void enableSendCode();

    /** Milliseconds left before another code may be asked for. */
    void startCountdown(long time);

    void onRegisterSuccess();

    void onLoginSuccess(String msg);

    void openMainActivity();

    void showErrorDialog(String msg);

    void onRegisterResult(String msg, boolean isSuccess);
}
