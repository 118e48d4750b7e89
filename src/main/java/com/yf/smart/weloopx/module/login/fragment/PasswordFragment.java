/*
 * Collects the password for registration or reset: subclasses give the texts and submit, while
 * phone and code come from the arguments set by withArguments. Submitting trims and checks the
 * password, then builds a UserAccountEntity from phone, password and code and passes it to submit;
 * a button toggles whether the password shows in plain text.
 */
package com.yf.smart.weloopx.module.login.fragment;

import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.core.model.entity.UserAccountEntity;

/**
 * The password step of registration and password reset; phone and code come in the arguments
 * from the code step.
 */
public abstract class PasswordFragment extends LoginBaseFragment {
    private EditText passwordEdit;
    private Button visibilityButton;
    private boolean passwordShown;

    protected abstract int titleRes();

    protected abstract int hintRes();

    protected abstract int buttonRes();

    /** Sends the account (phone, password, code) to the server. */
    protected abstract void submit(UserAccountEntity account);

    static <T extends PasswordFragment> T withArguments(T fragment, Bundle bundle) {
        // A null bundle becomes an empty one, so the later getArguments() reads find a bundle.
        fragment.setArguments(bundle == null ? new Bundle() : bundle);
        return fragment;
    }

    protected String phone() {
        // Gives "" when there are no arguments or no phone entry, so the title line never shows
        // null.
        return getArguments() == null ? "" : getArguments().getString(KEY_PHONE, "");
    }

    protected String code() {
        return getArguments() == null ? "" : getArguments().getString(KEY_CODE, "");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login_password, container, false);
        ((TextView) view.findViewById(R.id.tv_pwd_title)).setText(titleRes());
        ((TextView) view.findViewById(R.id.tv_pwd_phone)).setText(getString(R.string.login_password_for, phone()));
        passwordEdit = (EditText) view.findViewById(R.id.et_pwd_password);
        passwordEdit.setHint(hintRes());
        visibilityButton = (Button) view.findViewById(R.id.btn_pwd_visibility);
        visibilityButton.setOnClickListener(v -> togglePasswordVisibility());
        Button submitButton = (Button) view.findViewById(R.id.btn_pwd_submit);
        submitButton.setText(buttonRes());
        submitButton.setOnClickListener(v -> onSubmitClicked());
        return view;
    }

    private void togglePasswordVisibility() {
        passwordShown = !passwordShown;
        // HideReturnsTransformationMethod shows the characters plainly, and
        // PasswordTransformationMethod masks them.
        passwordEdit.setTransformationMethod(passwordShown
                ? HideReturnsTransformationMethod.getInstance() : PasswordTransformationMethod.getInstance());
        // Swapping the transformation moves the cursor, so it is put back at the end of the text.
        passwordEdit.setSelection(passwordEdit.getText().length());
        // The label names the next action: hide while the password shows, show while it is masked.
        visibilityButton.setText(passwordShown ? R.string.login_hide_password : R.string.login_show_password);
    }

    private void onSubmitClicked() {
        String pwd = passwordEdit.getText().toString().trim();
        // The same 6 to 16 character rule as the login page, checked after trimming.
        if (!isPasswordValid(pwd)) {
            showToast(getString(R.string.login_error_password));
            return;
        }
        UserAccountEntity account = new UserAccountEntity();
        account.setMobile(phone());
        account.setPwd(pwd);
        account.setCheckCode(code());
        submit(account);
    }
}
