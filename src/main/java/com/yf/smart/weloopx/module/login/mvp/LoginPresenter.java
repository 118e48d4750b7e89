/*
 * Checks that the account and password are non-empty, then calls AccountPresenter.login and
 * reports the outcome through LoginView. While waiting it shows progress. On success it saves the
 * credentials and opens the main screen. On failure it shows an error toast and calls
 * onLoginFailed. getAccount reads the last account from LoginStore so the page can pre-fill it.
 */
package com.yf.smart.weloopx.module.login.mvp;

import android.content.Context;
import android.text.TextUtils;

import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.account.LoginStore;
import com.yf.smart.weloopx.core.model.DataCallback;
import com.yf.smart.weloopx.core.model.entity.UserReaderEntity;
import com.yf.smart.weloopx.module.login.presenter.AccountPresenter;
import com.yf.smart.weloopx.util.NetworkUtils;

/**
 * Account and password login for the one-screen login page, through AccountPresenter's login.
 */
public class LoginPresenter {

    private final Context context;
    private final LoginView view;
    private final AccountPresenter accountPresenter = new AccountPresenter();

    public LoginPresenter(Context context, LoginView view) {
        this.context = context;
        this.view = view;
    }

    public void login(final String account, final String password) {
        // The account is checked first, so if both fields are empty only the phone error is shown
        // and nothing is sent.
        if (TextUtils.isEmpty(account)) {
            view.showToast(context.getString(R.string.login_error_phone));
            return;
        }
        if (TextUtils.isEmpty(password)) {
            view.showToast(context.getString(R.string.login_error_password));
            return;
        }
        view.showProgress(context.getString(R.string.logining_to_server));
        accountPresenter.login(account, password, new DataCallback<UserReaderEntity>() {
            @Override
            public void onSuccess(UserReaderEntity user) {
                // By now AccountPresenter has stored the user in UserManager. The credentials are
                // handed to the view only after a login the server accepted, never after a failed
                // one.
                view.hideProgress();
                view.saveCredentials(account, password);
                view.openMainActivity();
            }

            @Override
            public void onError(int code, String message) {
                view.hideProgress();
                view.showToast(NetworkUtils.getErrorMessage(context, code,
                        NetworkUtils.getErrorCodeText(context, code, message)));
                view.onLoginFailed();
            }
        });
    }

    /** The account last logged in with, or "". */
    public String getAccount() {
        return LoginStore.getAccount(context);
    }
}
