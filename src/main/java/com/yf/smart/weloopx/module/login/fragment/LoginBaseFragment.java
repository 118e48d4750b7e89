/*
 * Base for the login pages: each holds its own AccountPresenter, reaches the host activity as
 * LoginNavigator for progress and messages, and shares the phone and password checks. After
 * sign-in it opens either the first-profile pages or the main screen and closes the host.
 */
package com.yf.smart.weloopx.module.login.fragment;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.app.BaseFragment;
import com.yf.smart.weloopx.app.entry.MainActivity;
import com.yf.smart.weloopx.core.model.entity.UserReaderEntity;
import com.yf.smart.weloopx.module.login.activity.LoginNavigator;
import com.yf.smart.weloopx.module.login.activity.RegisterAccountInfoActivity;
import com.yf.smart.weloopx.module.login.presenter.AccountPresenter;

/** Shared part of the login pages: the host as LoginNavigator, errors, and leaving after sign-in. */
public abstract class LoginBaseFragment extends BaseFragment {
    static final String KEY_PHONE = "phone";
    static final String KEY_CODE = "code";
    static final int MIN_PASSWORD = 6;
    static final int MAX_PASSWORD = 16;

    protected final AccountPresenter accountPresenter = new AccountPresenter();

    protected LoginNavigator navigator() {
        // The host activity must implement LoginNavigator, or this cast throws.
        return (LoginNavigator) getActivity();
    }

    protected boolean isGone() {
        // True once the page has no activity or is detached, so late server answers can be
        // ignored.
        return getActivity() == null || isDetached() || !isAdded();
    }

    protected void showBusy(int tipRes) {
        navigator().showMessage(getString(tipRes));
        navigator().showProgress();
    }

    /** Replaces the progress with a message dialog holding the server's text. */
    protected void showError(int code, String message) {
        if (isGone()) {
            return;
        }
        navigator().hideProgress();
        // With no text from the server, the message is built from the code alone.
        String text = TextUtils.isEmpty(message) ? getString(R.string.login_failed, code, "") : message;
        navigator().showMessage(text);
        navigator().showProgress();
    }

    static boolean isPhoneValid(String phone) {
        // The + is dropped only for the digit test while the length counts it, so "+1234" passes
        // and "123a5" fails.
        return phone.length() >= 5 && TextUtils.isDigitsOnly(phone.replace("+", ""));
    }

    static boolean isPasswordValid(String pwd) {
        // Both bounds are inclusive: 6 to 16 characters.
        return pwd.length() >= MIN_PASSWORD && pwd.length() <= MAX_PASSWORD;
    }

    /** After sign-in: the first-profile pages when the profile is incomplete, else the main screen. */
    protected void openHome(UserReaderEntity user) {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        navigator().hideProgress();
        Class<?> next = AccountPresenter.isProfileComplete(user) ? MainActivity.class : RegisterAccountInfoActivity.class;
        activity.startActivity(new Intent(activity, next));
        // Finishing the host leaves no login page under the next screen.
        activity.finish();
    }
}
