/*
 * Fills CodeFragment's hooks for password reset: the reset title, AccountPresenter.CODE_RESET as
 * the code type, and a move from the reset code mode to FORGETPWD.
 */
package com.yf.smart.weloopx.module.login.fragment;

import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.module.login.activity.LoginNavigator.LoginMode;
import com.yf.smart.weloopx.module.login.presenter.AccountPresenter;

/** Password reset, step 1: the SMS code for the account's phone number. */
public class ForgetCodeFragment extends CodeFragment {

    @Override
    protected int titleRes() {
        return R.string.login_reset_title;
    }

    @Override
    protected String codeType() {
        return AccountPresenter.CODE_RESET;
    }

    @Override
    protected LoginMode ownMode() {
        return LoginMode.FORGETPWD_GET_RANDOMCODE;
    }

    @Override
    protected LoginMode nextMode() {
        return LoginMode.FORGETPWD;
    }
}
