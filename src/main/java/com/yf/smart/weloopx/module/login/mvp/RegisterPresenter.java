/*
 * Validates the register and reset form locally, then runs AccountPresenter's requests and turns
 * their results into RegisterView calls. A sent code starts a 60-second CountDownTimer kept in
 * countdown. It feeds the view the time left and re-enables sending when it ends; a new code
 * request cancels the running timer first. Register and reset share isComplete for validation and
 * onFailed for errors. A reset chains a second request, so its progress stays up across both
 * calls.
 */
package com.yf.smart.weloopx.module.login.mvp;

import android.app.Activity;
import android.content.Intent;
import android.os.CountDownTimer;
import android.text.TextUtils;

import com.yf.lib.log.Logger;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.core.model.DataCallback;
import com.yf.smart.weloopx.core.model.entity.UserAccountEntity;
import com.yf.smart.weloopx.core.model.entity.UserReaderEntity;
import com.yf.smart.weloopx.core.model.net.result.ServerResult;
import com.yf.smart.weloopx.module.login.presenter.AccountPresenter;
import com.yf.smart.weloopx.util.NetworkUtils;

/**
 * Registration and password reset with an SMS code for the one-screen register page, through
 * AccountPresenter's server calls. A reset logs in with the new password.
 */
public class RegisterPresenter {

    private static final String TAG = "RegisterPresenter";
    private static final long COUNTDOWN_MS = 60_000;
    /**
     * Password length bounds are inclusive: 6 and 16 characters pass, while 5 or 17 fail.
     */
    private static final int MIN_PASSWORD = 6;
    private static final int MAX_PASSWORD = 16;

    private final Activity activity;
    private final RegisterView view;
    private final AccountPresenter accountPresenter = new AccountPresenter();
    /**
     * Holds the timer from the latest successful code request, or null when none is running.
     */
    private CountDownTimer countdown;

    public RegisterPresenter(Activity activity, RegisterView view) {
        this.activity = activity;
        this.view = view;
    }

    public void handleIntent(Intent intent) {
        // Only logs the flag; a missing extra reads as false.
        Logger.debug(TAG, "reset password: " + intent.getBooleanExtra("isResetPassword", false));
    }

    /** type: "1" registration, "2" password reset. */
    public void sendVerifyCode(String phone, String type) {
        // An empty phone is rejected before any request, and no progress is shown.
        if (TextUtils.isEmpty(phone)) {
            view.showToast(activity.getString(R.string.login_error_phone));
            return;
        }
        view.showProgress(activity.getString(R.string.login_sending_code));
        accountPresenter.sendVerifyCode(phone, type, new DataCallback<ServerResult>() {
            @Override
            public void onSuccess(ServerResult data) {
                view.hideProgress();
                view.showToast(activity.getString(R.string.login_code_sent));
                // The countdown begins only after the server has accepted the request.
                startCountdown();
            }

            @Override
            public void onError(int code, String message) {
                view.hideProgress();
                // On failure, sending is re-enabled at once, so the user can retry without waiting
                // out a countdown.
                view.enableSendCode();
                view.showErrorDialog(errorText(code, message));
            }
        });
    }

    public void register(UserAccountEntity account) {
        // When isComplete returns false it has already shown the matching toast.
        if (!isComplete(account)) {
            return;
        }
        view.showProgress(activity.getString(R.string.login_registering));
        accountPresenter.register(account, new DataCallback<UserReaderEntity>() {
            @Override
            public void onSuccess(UserReaderEntity user) {
                view.hideProgress();
                view.onRegisterSuccess();
            }

            @Override
            public void onError(int code, String message) {
                onFailed(code, message);
            }
        });
    }

    public void resetPassword(final UserAccountEntity account) {
        if (!isComplete(account)) {
            return;
        }
        view.showProgress(activity.getString(R.string.login_resetting));
        accountPresenter.resetPassword(account, new DataCallback<ServerResult>() {
            @Override
            public void onSuccess(ServerResult data) {
                // This login goes through AccountPresenter's storeUser, so on success the user is
                // saved in UserManager. The progress shown for the reset stays until this login
                // answers.
                accountPresenter.login(account.getMobile(), account.getPwd(), new DataCallback<UserReaderEntity>() {
                    @Override
                    public void onSuccess(UserReaderEntity user) {
                        view.hideProgress();
                        view.onLoginSuccess(activity.getString(R.string.acct2_logged_in));
                    }

                    @Override
                    public void onError(int code, String message) {
                        // A reset the server accepted whose login then fails is reported exactly
                        // like a failed reset.
                        onFailed(code, message);
                    }
                });
            }

            @Override
            public void onError(int code, String message) {
                onFailed(code, message);
            }
        });
    }

    private boolean isComplete(UserAccountEntity account) {
        // 0 means no error, since Android resource ids are never 0. Checks run in the order phone,
        // code, password, so only the first problem is toasted. Example: an empty code with a
        // 4-character password shows only login_error_code.
        int error = 0;
        if (TextUtils.isEmpty(account.getMobile())) {
            error = R.string.login_error_phone;
        } else if (TextUtils.isEmpty(account.getCheckCode())) {
            error = R.string.login_error_code;
        } else if (account.getPwd().length() < MIN_PASSWORD || account.getPwd().length() > MAX_PASSWORD) {
            error = R.string.login_error_password;
        }
        if (error != 0) {
            view.showToast(activity.getString(error));
        }
        return error == 0;
    }

    private void onFailed(int code, String message) {
        String text = errorText(code, message);
        view.hideProgress();
        view.showErrorDialog(text);
        // Every failure in register, reset and the login after a reset is reported here as not
        // successful.
        view.onRegisterResult(text, false);
    }

    private String errorText(int code, String message) {
        return NetworkUtils.getErrorMessage(activity, code, NetworkUtils.getErrorCodeText(activity, code, message));
    }

    private void startCountdown() {
        // The old timer is cancelled first so that two timers never drive the view's countdown at
        // once.
        if (countdown != null) {
            countdown.cancel();
        }
        // Ticks roughly once a second, each passing the milliseconds still left out of 60000.
        countdown = new CountDownTimer(COUNTDOWN_MS, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Once the activity is finishing, ticking stops and the view is no longer updated.
                if (activity.isFinishing()) {
                    cancel();
                    countdown = null;
                    return;
                }
                view.startCountdown(millisUntilFinished);
            }

            @Override
            public void onFinish() {
                // Cleared so the next startCountdown finds no finished timer to cancel.
                countdown = null;
                if (!activity.isFinishing()) {
                    view.enableSendCode();
                }
            }
        }.start();
    }
}
