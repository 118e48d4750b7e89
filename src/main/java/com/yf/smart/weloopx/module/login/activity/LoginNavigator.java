/*
 * Contract that login fragments use to ask the host to swap screens by LoginMode and to show
 * messages and progress.
 */
package com.yf.smart.weloopx.module.login.activity;

import android.os.Bundle;

public interface LoginNavigator {
    public enum LoginMode{
        LOGIN,
        REGISTER_GET_RANDOMCODE,
        FORGETPWD_GET_RANDOMCODE,
        FORGETPWD,
        REGISTER
    }

    /**
     * 切换模式
     * */
    void switchMode(LoginMode oldMode,LoginMode newMode,Bundle bundle);

    void showMessage(String message);

    void showProgress();

    void hideProgress();
}
