/*
 * Validates phone and password locally, shows progress, logs in through the presenter, and on
 * success lets openHome pick the next screen; errors go to showError. The two links switch the
 * navigator from LOGIN to the register or reset code step with no bundle, as those steps start
 * empty.
 */
package com.yf.smart.weloopx.module.login.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.core.model.DataCallback;
import com.yf.smart.weloopx.core.model.entity.UserReaderEntity;
import com.yf.smart.weloopx.module.login.activity.LoginNavigator.LoginMode;

/** The login page: phone and password; links to the register and forgot-password pages. */
public class LoginFragment extends LoginBaseFragment {
    private EditText phoneEdit;
    private EditText passwordEdit;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login, container, false);
        phoneEdit = (EditText) view.findViewById(R.id.et_login_phone);
        passwordEdit = (EditText) view.findViewById(R.id.et_login_password);
        view.findViewById(R.id.btn_login).setOnClickListener(v -> login());
        view.findViewById(R.id.tv_go_register).setOnClickListener(
                v -> navigator().switchMode(LoginMode.LOGIN, LoginMode.REGISTER_GET_RANDOMCODE, null));
        view.findViewById(R.id.tv_go_forget).setOnClickListener(
                v -> navigator().switchMode(LoginMode.LOGIN, LoginMode.FORGETPWD_GET_RANDOMCODE, null));
        return view;
    }

    private void login() {
        String phone = phoneEdit.getText().toString().trim();
        // The password is trimmed too, so surrounding spaces never reach the server.
        String pwd = passwordEdit.getText().toString().trim();
        // Phone is checked before password, so one tap shows at most one toast.
        if (!isPhoneValid(phone)) {
            showToast(getString(R.string.login_error_phone));
            return;
        }
        if (!isPasswordValid(pwd)) {
            showToast(getString(R.string.login_error_password));
            return;
        }
        // Progress shows only after both checks pass; a failed check leaves the page as it is.
        showBusy(R.string.logining_to_server);
        accountPresenter.login(phone, pwd, new DataCallback<UserReaderEntity>() {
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
}
