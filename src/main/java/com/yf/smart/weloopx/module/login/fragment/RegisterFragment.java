/*
 * Fills the PasswordFragment base with the registration title, hint and button text, and
 * implements its submit. Submit shows a busy state, calls AccountPresenter.register with the given
 * account, and routes the result to openHome or showError.
 */
package com.yf.smart.weloopx.module.login.fragment;

import android.os.Bundle;

import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.core.model.DataCallback;
import com.yf.smart.weloopx.core.model.entity.UserAccountEntity;
import com.yf.smart.weloopx.core.model.entity.UserReaderEntity;

/** Registration, step 2: the password; the new account is signed in and goes to its first profile. */
public class RegisterFragment extends PasswordFragment {

    public static RegisterFragment newInstance(Bundle bundle) {
        return withArguments(new RegisterFragment(), bundle);
    }

    @Override
    protected int titleRes() {
        return R.string.login_register_title;
    }

    @Override
    protected int hintRes() {
        return R.string.login_hint_password;
    }

    @Override
    protected int buttonRes() {
        return R.string.login_register_button;
    }

    @Override
    protected void submit(UserAccountEntity account) {
        showBusy(R.string.login_registering);
        accountPresenter.register(account, new DataCallback<UserReaderEntity>() {
            @Override
            public void onSuccess(UserReaderEntity user) {
                // When this runs, register has already saved the user in UserManager. A reply
                // without an access token arrives at onError instead.
                openHome(user);
            }

            @Override
            public void onError(int code, String message) {
                showError(code, message);
            }
        });
    }
}
