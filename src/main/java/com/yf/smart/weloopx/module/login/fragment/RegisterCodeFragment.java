/*
 * Configures the CodeFragment base for the registration SMS step: its title, the CODE_REGISTER
 * type sent with the code request, and the login modes for this step and the step that follows it.
 */
package com.yf.smart.weloopx.module.login.fragment;

import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.module.login.activity.LoginNavigator.LoginMode;
import com.yf.smart.weloopx.module.login.presenter.AccountPresenter;

/** Registration, step 1: the SMS code for a new phone number. */
public class RegisterCodeFragment extends CodeFragment {

    @Override
    protected int titleRes() {
        return R.string.login_register_title;
    }

    @Override
    protected String codeType() {
        return AccountPresenter.CODE_REGISTER;
    }

    @Override
    protected LoginMode ownMode() {
        return LoginMode.REGISTER_GET_RANDOMCODE;
    }

    @Override
    protected LoginMode nextMode() {
        return LoginMode.REGISTER;
    }
}
