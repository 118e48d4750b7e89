/*
 * Resets the password with the phone, code and new password from the form, then logs in with the
 * same phone and password and opens home; a failure at either step shows the server's message.
 */
package com.yf.smart.weloopx.module.login.fragment;

import android.os.Bundle;

import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.core.model.DataCallback;
import com.yf.smart.weloopx.core.model.entity.UserAccountEntity;
import com.yf.smart.weloopx.core.model.entity.UserReaderEntity;
import com.yf.smart.weloopx.core.model.net.result.ServerResult;

/** Password reset, step 2: the new password; then the account logs in with it. */
public class ForgetPwdFragment extends PasswordFragment {

    public static ForgetPwdFragment newInstance(Bundle bundle) {
        // A null bundle becomes an empty one, so phone() and code() read "".
        return withArguments(new ForgetPwdFragment(), bundle);
    }

    @Override
    protected int titleRes() {
        return R.string.login_reset_title;
    }

    @Override
    protected int hintRes() {
        return R.string.login_hint_new_password;
    }

    @Override
    protected int buttonRes() {
        return R.string.login_reset_button;
    }

    @Override
    protected void submit(final UserAccountEntity account) {
        showBusy(R.string.login_resetting);
        accountPresenter.resetPassword(account, new DataCallback<ServerResult>() {
            @Override
            public void onSuccess(ServerResult data) {
                if (isGone()) {
                    return;
                }
                // The login starts only when the reset answer finds the page attached; its own
                // results go through openHome and showError, which check for that themselves.
                showBusy(R.string.logining_to_server);
                // account still holds the password just set, so the user is not asked to sign in
                // again.
                accountPresenter.login(account.getMobile(), account.getPwd(), new DataCallback<UserReaderEntity>() {
                    @Override
                    public void onSuccess(UserReaderEntity user) {
                        openHome(user);
                    }

                    @Override
                    public void onError(int code, String message) {
                        showError(code, message);
                    }
                });
            }

            @Override
            public void onError(int code, String message) {
                showError(code, message);
            }
        });
    }
}
