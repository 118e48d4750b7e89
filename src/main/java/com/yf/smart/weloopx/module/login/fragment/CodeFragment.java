/*
 * Shared screen for requesting an SMS code: subclasses give the title, the code type passed to
 * sendVerifyCode and the two navigator modes. The phone watcher enables the get-code button only
 * while no countdown runs; a successful send starts a 60 s countdown that owns the button until it
 * ends. Next validates phone and code and hands both to the next mode in a bundle.
 */
package com.yf.smart.weloopx.module.login.fragment;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.core.model.DataCallback;
import com.yf.smart.weloopx.core.model.net.result.ServerResult;
import com.yf.smart.weloopx.module.login.activity.LoginNavigator.LoginMode;

/**
 * The SMS-code step of registration and password reset: phone, "get code" with a 60 s
 * countdown, code; Next carries phone and code on to the password step.
 */
public abstract class CodeFragment extends LoginBaseFragment {
    private static final long COUNTDOWN_MS = 60_000;

    private EditText phoneEdit;
    private EditText codeEdit;
    private Button getCodeButton;
    private CountDownTimer countdown;

    protected abstract int titleRes();

    protected abstract String codeType();

    protected abstract LoginMode ownMode();

    protected abstract LoginMode nextMode();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login_code, container, false);
        ((TextView) view.findViewById(R.id.tv_code_title)).setText(titleRes());
        phoneEdit = (EditText) view.findViewById(R.id.et_code_phone);
        codeEdit = (EditText) view.findViewById(R.id.et_code_code);
        getCodeButton = (Button) view.findViewById(R.id.btn_get_code);
        getCodeButton.setOnClickListener(v -> sendCode());
        view.findViewById(R.id.btn_code_next).setOnClickListener(v -> next());
        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // While the countdown runs it owns the button's state, so typing must not
                // re-enable it.
                if (countdown == null) {
                    getCodeButton.setEnabled(isPhoneValid(s.toString().trim()));
                }
            }
        });
        return view;
    }

    private void sendCode() {
        String phone = phoneEdit.getText().toString().trim();
        if (!isPhoneValid(phone)) {
            showToast(getString(R.string.login_error_phone));
            return;
        }
        // Disabled before the request so a second tap cannot send another code while the first is
        // pending.
        getCodeButton.setEnabled(false);
        showBusy(R.string.login_sending_code);
        accountPresenter.sendVerifyCode(phone, codeType(), new DataCallback<ServerResult>() {
            @Override
            public void onSuccess(ServerResult data) {
                // The answer may arrive after the page has left; touching its views then would act
                // on a detached fragment.
                if (isGone()) {
                    return;
                }
                navigator().hideProgress();
                showToast(getString(R.string.login_code_sent));
                startCountdown();
                codeEdit.requestFocus();
            }

            @Override
            public void onError(int code, String message) {
                // Re-enabled only while attached; showError makes its own check.
                if (!isGone()) {
                    getCodeButton.setEnabled(true);
                }
                showError(code, message);
            }
        });
    }

    private void startCountdown() {
        countdown = new CountDownTimer(COUNTDOWN_MS, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Whole seconds left, rounded down: 42,300 ms shows 42.
                getCodeButton.setText(getString(R.string.login_code_countdown, (int) (millisUntilFinished / 1000)));
            }

            @Override
            public void onFinish() {
                // Cleared first so the phone watcher controls the button again.
                countdown = null;
                getCodeButton.setText(R.string.login_get_code);
                // Re-enabled only if the phone typed meanwhile is still valid.
                getCodeButton.setEnabled(isPhoneValid(phoneEdit.getText().toString().trim()));
            }
        }.start();
    }

    private void next() {
        String phone = phoneEdit.getText().toString().trim();
        String code = codeEdit.getText().toString().trim();
        if (!isPhoneValid(phone)) {
            showToast(getString(R.string.login_error_phone));
            return;
        }
        if (code.isEmpty()) {
            showToast(getString(R.string.login_error_code));
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString(KEY_PHONE, phone);
        // The password step reads these keys back through phone() and code().
        bundle.putString(KEY_CODE, code);
        navigator().switchMode(ownMode(), nextMode(), bundle);
    }

    @Override
    public void onDestroyView() {
        // Stops the ticks, which would otherwise set text on the button of a destroyed view.
        if (countdown != null) {
            countdown.cancel();
            countdown = null;
        }
        super.onDestroyView();
    }
}
