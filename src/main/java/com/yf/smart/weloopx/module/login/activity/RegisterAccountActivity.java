/*
 * Runs the screen that both registers a new account and resets a password, picking the mode from
 * the "isResetPassword" intent extra. The user types a phone number, an SMS verification code and
 * a password. The code button calls RegisterPresenter.sendVerifyCode, and the submit button builds
 * a UserAccountEntity and calls register or resetPassword. The presenter drives the UI back
 * through the RegisterView methods: progress, code countdown, errors and success. A receiver
 * registered in onCreate and released in onDestroy reads posted notifications and fills in a
 * four-digit code. Text watchers recolor the code and register buttons by input length.
 */
package com.yf.smart.weloopx.module.login.activity;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yf.gattlib.broadcast.BroadcastManager;
import com.yf.gattlib.notification.NotificationMessage;
import com.yf.gattlib.receiver.IntentReceiver;
import com.yf.lib.log.Logger;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.account.SessionHelper;
import com.yf.smart.weloopx.app.AppManager;
import com.yf.smart.weloopx.app.BaseActivity;
import com.yf.smart.weloopx.app.entry.MainActivity;
import com.yf.smart.weloopx.util.NetworkUtils;
import com.yf.smart.weloopx.core.model.entity.UserAccountEntity;
import com.yf.smart.weloopx.module.base.dialog.DialogHelper;
import com.yf.smart.weloopx.module.base.widget.LoadingDialog;
import com.yf.smart.weloopx.module.login.mvp.RegisterPresenter;
import com.yf.smart.weloopx.module.login.mvp.RegisterView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * @desc ：注册&&重置密码
 */
public class RegisterAccountActivity extends BaseActivity implements TextWatcher, View.OnClickListener, DialogHelper.DialogListener, RegisterView {
    @ViewInject(R.id.arp_btn_wechat)
    Button btnWeChat;
    @ViewInject(R.id.arp_btn_get_verify_code)
    Button btnGetVerifyCode;
    @ViewInject(R.id.btn_register)
    Button btnRegister;
    @ViewInject(R.id.et_phone)
    EditText etPhone;
    @ViewInject(R.id.et_verification)
    EditText etVerifyCode;
    @ViewInject(R.id.et_password)
    EditText etPassword;
    @ViewInject(R.id.register_tips)
    TextView tvRegisterTips;
    @ViewInject(R.id.txtRegister_tips)
    TextView tvPrivacyPolicy;
    @ViewInject(R.id.at_btn_right)
    Button btnTitleRight;
    @ViewInject(R.id.at_btn_left)
    Button btnTitleLeft;
    @ViewInject(R.id.at_tv_title)
    TextView tvTitle;
    @ViewInject(R.id.arp_tv_or)
    TextView tvOr;
    @ViewInject(R.id.arp_ll_war)
    LinearLayout llWarning;
    @ViewInject(R.id.btn_pwd_visibility)
    Button btnPwdVisibility;
    private UserAccountEntity accountEntity;
    private RegisterPresenter registerPresenter;

    /**
     * className serves both as the log tag and as the tag for LoadingDialog.
     */
    public final String className = getClass().getName();
    private boolean isBindAccount = false;
    private boolean isBindPhone = false;
    private boolean isThirdPartyLogin = false;//是否支持第三方登录
    private String openId = "";
    private String nickname = "";
    private String avatarUrl = "";
    private String unionId = "";
    private String token = "";
    private boolean isResetPassword = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerPresenter = new RegisterPresenter(this, this);
        //无标题栏模式
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The no-title request above must come before the layout is set, and injection must follow
        // it so the fields exist before handleIntent and setupViews run.
        setLayout(R.layout.activity_register_account);
        //XUtils
        x.view().inject(this);
        setStatusBarColor(R.color.user_green_bg);
        //根据判断填充展示信息
        registerPresenter.handleIntent(getIntent());
        setupViews();
        showLoading("");
        //add to  appmanger activity stacks
        AppManager.getInstance().addActivity(this);
        // Only this action reaches notificationReceiver; its handling is in NotificationReceiver
        // below.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.yf.gattlib.intent.action.NLSERVICE_RESULT");
        BroadcastManager.getInstance().register(notificationReceiver, filter);

    }

    private void setupViews() {
        // privacy policy link
        SpannableString style = new SpannableString( "《隐私条款及服务协议》");
        // Both spans cover the whole label. LinkMovementMethod is what makes the URLSpan respond
        // to taps.
        style.setSpan(new URLSpan("http://www.app.example/privacypolicy.html"), 0, style.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        style.setSpan(new ForegroundColorSpan(Color.WHITE), 0, style.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        tvPrivacyPolicy.setText(style);
        tvPrivacyPolicy.setMovementMethod(LinkMovementMethod.getInstance());

        // A missing extra means register mode. openRegister passes false explicitly, and
        // openResetPassword passes true.
        isResetPassword = getIntent().getBooleanExtra("isResetPassword", false);

        // Reset mode hides the privacy link and the tips, and labels the submit button with the
        // login string.
        if (isResetPassword) {
            tvPrivacyPolicy.setVisibility(View.INVISIBLE);
            tvRegisterTips.setVisibility(View.INVISIBLE);
            tvTitle.setText(getString(R.string.title_reset_password));
            btnRegister.setText(getString(R.string.login));
            etPhone.setHint(R.string.input_phone);
        } else {
            tvTitle.setText(getString(R.string.register));
            btnRegister.setText(getString(R.string.register));
        }
        //密码输入框监听
        etPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only password edits refresh the register button color, so editing the phone or
                // code alone leaves the old color until the password changes.
                updateRegisterButton(s);
            }
        });

        btnTitleLeft.setOnClickListener(this);
        btnTitleLeft.setText(getString(R.string.text_null));
        btnTitleRight.setVisibility(View.GONE);

        btnRegister.setOnClickListener(this);
        btnPwdVisibility.setOnClickListener(this);
        // The tag holds the password-visible flag, starting false (hidden).
        // togglePasswordVisibility casts it to Boolean, so it must be set before the first toggle.
        etPassword.setTag(false);

        btnGetVerifyCode.setBackground(getResources().getDrawable(R.drawable.btn_green_bg));
        btnGetVerifyCode.setOnClickListener(this);
        // The activity itself watches the phone field; see afterTextChanged below.
        etPhone.addTextChangedListener(this);

        //显示为绑定
        llWarning.setVisibility(isBindPhone ? View.GONE : View.VISIBLE);
        // The "or" label and the WeChat button are hidden only in a bind mode and when an openId
        // is present.
        if ((isBindPhone || isBindAccount) && !TextUtils.isEmpty(openId)) {
            tvOr.setVisibility(View.GONE);
            btnWeChat.setVisibility(View.GONE);
            tvTitle.setText(isBindPhone ? getString(R.string.bind_phone) : getString(R.string.bindAccount));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_register:
                // Both modes send a freshly collected entity; only the presenter call differs.
                if (isResetPassword) {
                    //重置密码
                    registerPresenter.resetPassword(collectAccountInfo());
                } else {
                    registerPresenter.register(collectAccountInfo());
                }
                break;
            case R.id.arp_btn_get_verify_code:
                // Without a network the phone number is never read or sent. With one, the type is
                // "2" in reset mode and "1" otherwise.
                if (!NetworkUtils.isNetworkAvailable()) {
                    showToast(R.string.net_unuse);
                } else {
                    String phone = etPhone.getText().toString().trim();
                    String type = isResetPassword ? "2" : "1";//1-注册(默认)， 2-找回密码
                    registerPresenter.sendVerifyCode(phone, type);
                }
                break;
            case R.id.btn_pwd_visibility:
                togglePasswordVisibility(); //密码的显隐
                break;
            case R.id.at_btn_left:
                finish();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void hideProgress() {
        hideLoading();
    }

    @Override
    public void showProgress(String msg) {
        showLoading(msg);
        // Shows both the BaseActivity loading indicator and a LoadingDialog tagged with className,
        // then moves focus back to the phone field.
        LoadingDialog.show(this.context, getFragmentManager(), this.className);
        etPhone.requestFocus();
    }

    @Override
    public void showToast(String msg) {
        showMessage(msg);
    }

    @Override
    public void enableSendCode() {
        btnGetVerifyCode.setClickable(true);
        btnGetVerifyCode.setText(R.string.send_check_code);
    }

    @Override
    public void startCountdown(long time) {
        btnGetVerifyCode.setClickable(false);
        // time is in milliseconds and is divided by 1000 as an integer, so 59999 gives "(59)"
        // followed by the sent string. The button can't be clicked until enableSendCode runs.
        btnGetVerifyCode.setText("(" + time / 1000 + ")" + getResources().getString(R.string.sent));
    }

    @Override
    public void onRegisterSuccess() {
        finish();
        // The activity finishes first, then SessionHelper.open runs with this as its context.
        SessionHelper.open(this, true);
    }

    @Override
    public void onLoginSuccess(String msg) {
        Intent intent = new Intent();
        // The intent targets MainActivity only when msg is non-empty. Before it starts, this
        // screen is registered and every AppManager activity is finished.
        if (!TextUtils.isEmpty(msg)) {
            intent.setClass(this, MainActivity.class);
        }
        AppManager.getInstance().addActivity(this);
        AppManager.getInstance().finishAll();
        startActivity(intent);
    }

    @Override
    public void openMainActivity() {
        startActivity(new Intent(this, MainActivity.class));
    }

    @Override
    public void showErrorDialog(String msg) {
        showMessageDialog(msg, msg);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        Logger.info(className, s.length() + "");
        if (s != null) {
            // More than 10 characters, so 11 or more, makes the code button clickable and blue.
            // Anything shorter makes it unclickable and green.
            if (s.length() > 10) {
                btnGetVerifyCode.setClickable(true);
                btnGetVerifyCode.setBackground(getResources().getDrawable(R.drawable.btn_blue_bg));
            } else {
                btnGetVerifyCode.setClickable(false);
                btnGetVerifyCode.setBackground(getResources().getDrawable(R.drawable.btn_green_bg));
            }
        }
    }

    /**
     * @method ：togglePasswordVisibility
     * @desc ：密码的显示和隐藏
     */
    private void togglePasswordVisibility() {
        // Flips the Boolean tag, then picks the transformation from the new value: plain text when
        // true, masked when false.
        etPassword.setTag(!(Boolean) etPassword.getTag());
        if ((Boolean) etPassword.getTag()) {
            //show password
            btnPwdVisibility.setBackground(getResources().getDrawable(R.drawable.visibility));
            etPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            // Moves the cursor to the end of the text after the display mode switches.
            etPassword.setSelection(etPassword.getText().length());
        } else {
            //hide password
            btnPwdVisibility.setBackground(getResources().getDrawable(R.drawable.invisibility));
            etPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
            etPassword.setSelection(etPassword.getText().length());
        }
    }

    /**
     * @method ：collectAccountInfo
     * @desc ：收集账号信息
     */
    private UserAccountEntity collectAccountInfo() {
        // Each call makes a new entity, keeps it in accountEntity and fills it with trimmed phone,
        // password and code text.
        accountEntity = new UserAccountEntity();
        accountEntity.setMobile(etPhone.getText().toString().trim());
        accountEntity.setPwd(etPassword.getText().toString().trim());
        accountEntity.setCheckCode(etVerifyCode.getText().toString().trim());
        return accountEntity;
    }

    private NotificationReceiver notificationReceiver = new NotificationReceiver();
    private class NotificationReceiver extends IntentReceiver {
        @Override
        public void onReceiveIntent(Context context, Intent intent) {
            // Only a "notification flag" extra equal to "posted", ignoring case, is handled; the
            // content of the Parcelable "notification" extra is then scanned for a code.
            String result = intent.getStringExtra("notification flag");
            if ("posted".equalsIgnoreCase(result)) {
                NotificationMessage message = (NotificationMessage) intent.getParcelableExtra("notification");
                extractVerifyCode(message.content);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This pairs with the registration in onCreate, so the receiver stops getting broadcasts
        // once the activity is destroyed.
        BroadcastManager.getInstance().unregister(notificationReceiver);
    }

    /**
     * @method ：extractVerifyCode
     * @desc ：提取验证码
     */
    private void extractVerifyCode(String msg) {
        // The text must contain both marker substrings. The regex then finds the first run of
        // exactly four digits with no digit on either side: "code 1234 now" gives 1234, while
        // "123456" gives nothing because every four-digit window touches another digit.
        if (msg.contains("验证码") && msg.contains("ExampleApp")) {
            String regex = "(?<![0-9])([0-9]{4})(?![0-9])";
            Pattern pattern = Pattern.compile(regex);
            Matcher matcher = pattern.matcher(msg);
            if (matcher.find()) {
                // group() returns the whole match, which is the same as capture group 1 here.
                String verifyCode = matcher.group();
                etVerifyCode.setText(verifyCode);
            }
        }
    }

    @Override
    public void onRegisterResult(String msg, boolean isSuccess) {
        // Only a message equal to the localized text for error code 1013, together with isSuccess,
        // closes the screen; every other result is ignored here.
        if (msg.equals(NetworkUtils.getErrorMessage(this, 1013))) {
            if (isSuccess) {
                finish();
            }
        }
    }

    private void updateRegisterButton(Editable s) {
        if (s != null) {
            // The button turns blue only when the password has 6 or more characters, the code is
            // not empty and the phone has 11 or more characters. Only the color changes; the click
            // listener stays in place.
            if (s.length() > 5 && etVerifyCode.getText().length() > 0 && etPhone.getText().length() > 10) {
                btnRegister.setBackground(getResources().getDrawable(R.drawable.btn_blue_bg));
            } else {
                btnRegister.setBackground(getResources().getDrawable(R.drawable.btn_green_bg));
            }
        }
    }

    /**
     * showErrorDialog passes the same text as title and message. The button reads back_login when
     * the text matches error 1013, and ok otherwise.
     */
    private void showMessageDialog(String Title, String msg) {
        String buttonTxt = getString(R.string.ok);
        if (msg.equals(NetworkUtils.getErrorMessage(this, 1013))){
            buttonTxt = getString(R.string.back_login);
        }
        DialogHelper.show(getFragmentManager(), Title, msg, buttonTxt, false);
    }
}
