/*
 * Runs the account login screen. It reads the account and password fields and sends password
 * logins to LoginPresenter, and sends QQ or WeChat logins to ThirdPartyLoginPresenter. Results
 * come back through the LoginView methods it implements. onCreate builds both presenters, inflates
 * and injects the views, wires them in initView, shows a loading indicator and stops
 * DataSyncService. When a login succeeds, saveCredentials stores the pair and closes every
 * activity registered with AppManager, and openMainActivity starts the main screen. Ten quick taps
 * on the top image open a hidden diagnosis screen.
 */
package com.yf.smart.weloopx.module.login.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.yf.lib.ui.ScreenAdapter;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.account.LoginStore;
import com.yf.smart.weloopx.app.AppManager;
import com.yf.smart.weloopx.app.BaseActivity;
import com.yf.smart.weloopx.app.style.PageId;
import com.yf.smart.weloopx.app.style.ViewStyleManager;
import com.yf.smart.weloopx.app.entry.MainActivity;
import com.yf.smart.weloopx.module.base.service.DataSyncService;
import com.yf.smart.weloopx.module.base.widget.LoadingDialog;
import com.yf.smart.weloopx.module.device.activity.ProblemDiagnosisActivity;
import com.yf.smart.weloopx.module.login.mvp.LoginPresenter;
import com.yf.smart.weloopx.module.login.mvp.LoginView;
import com.yf.smart.weloopx.module.login.mvp.ThirdPartyLoginPresenter;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class Login extends BaseActivity implements View.OnClickListener, LoginView {

    @ViewInject(R.id.et_account)
    EditText etAccount;
    @ViewInject(R.id.et_password)
    EditText etPassword;
    @ViewInject(R.id.btn_login)
    Button btnLogin;
    @ViewInject(R.id.btn_register)
    Button btnRegister;
    @ViewInject(R.id.forget_password)
    TextView tvForgetPassword;
    @ViewInject(R.id.login_by_we_chat)
    TextView tvLoginByWeChat;
    @ViewInject(R.id.login_by_qq)
    TextView tvLoginByQq;
    @ViewInject(R.id.imageView)
    ImageView ivDiagnosis;

    LoginPresenter loginPresenter;
    ThirdPartyLoginPresenter thirdPartyPresenter;
    private String accountText;
    private String passwordText;

    /**
     * lastClickTime and clickCount track bursts of taps on the diagnosis image and are updated
     * only by its listener in initView.
     */
    long lastClickTime;
    int clickCount;
    private String logTag = Login.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //无标题栏模式
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        loginPresenter = new LoginPresenter(this, this);
        thirdPartyPresenter = new ThirdPartyLoginPresenter(this);
        setContentView(R.layout.activity_account_login);
        // Fills every @ViewInject field from the inflated layout, so it must come after
        // setContentView and before initView, which uses those fields.
        x.view().inject(this);
        ScreenAdapter.init(this);
        initView();
        showLoading(getString(R.string.logining_to_server));

        DataSyncService.stop();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            finish();
        } else {
            return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        moveTaskToBack(true);
    }

    public void initView() {
        ViewStyleManager.getInstance().apply(PageId.activity_login, 0, findViewById(R.id.activity_login));
        
        tvLoginByWeChat.setOnClickListener(this);
        tvLoginByQq.setOnClickListener(this);

        btnLogin.setOnClickListener(this);
        btnRegister.setOnClickListener(this);
        tvForgetPassword.setOnClickListener(this);

        //set the top icon size manually
        Drawable[] btnRaceDraw = tvLoginByQq.getCompoundDrawables();
        // getCompoundDrawables returns left, top, right, bottom, so index 1 is the top icon; the
        // layout must give both text views a top drawable or this dereference fails.
        int size = (int) ScreenAdapter.getInstance().toPx(50.0F);

        btnRaceDraw[1].setBounds(0, 0, size, size);
        // setCompoundDrawables draws with each drawable's current bounds, which is why the bounds
        // are set to the 50-unit square first.
        tvLoginByQq.setCompoundDrawables(btnRaceDraw[0], btnRaceDraw[1], btnRaceDraw[2], btnRaceDraw[3]);

        btnRaceDraw = tvLoginByWeChat.getCompoundDrawables();
        btnRaceDraw[1].setBounds(0, 0, size, size);
        tvLoginByWeChat.setCompoundDrawables(btnRaceDraw[0], btnRaceDraw[1], btnRaceDraw[2], btnRaceDraw[3]);

        etAccount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            	
            	
                // Emptying the account field also clears the password, so an old password never
                // stays behind an empty account.
                if(s.length() == 0){
                	
                	etPassword.setText("");
                	
                }
            }
        });

        final Intent intent = new Intent(this, ProblemDiagnosisActivity.class);
        ivDiagnosis.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.imageView:
                        // A tap within 500 ms of the previous one adds one to the count, and a
                        // slower tap resets it to 0. Starting from a reset tap, the tenth quick
                        // tap makes the count 9, which passes the check below. Every further quick
                        // tap launches the screen again.
                        if ((SystemClock.uptimeMillis() - lastClickTime) < 500) {
                            clickCount++;
                        } else {
                            clickCount = 0;
                        }
                        // The time is updated after the comparison, so each gap is measured from
                        // the tap just before.
                        lastClickTime = SystemClock.uptimeMillis();
                        if (clickCount > 8) {
                            startActivity(intent);
                        }
                        break;
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Raw text is read for every click, and the login branch reads it again trimmed; the other
        // branches don't use these values.
        accountText = etAccount.getText().toString();
        passwordText = etPassword.getText().toString();
        switch (v.getId()) {
            case R.id.forget_password:
                openResetPassword();
                break;
            case R.id.btn_login:
                // Leading and trailing spaces are removed from both fields before they reach the
                // presenter.
                accountText = etAccount.getText().toString().trim();
                passwordText = etPassword.getText().toString().trim();
                loginPresenter.login(accountText, passwordText);
                break;
            case R.id.btn_register:
                openRegister();
                break;
            case R.id.login_by_we_chat:
                loginByWeChat();
                break;
            case R.id.login_by_qq:
                loginByQq();
                break;
        }
    }

    private void loginByQq() {
        // Registering with AppManager lets a later finishAll, as in saveCredentials, close this
        // screen once the third-party flow completes.
        AppManager.getInstance().addActivity(this);
        thirdPartyPresenter.loginByQq();
    }

    private void loginByWeChat() {
        AppManager.getInstance().addActivity(this);
        thirdPartyPresenter.loginByWeChat();
    }


    //Jump to the registration page
    private void openRegister() {
        Intent intent = new Intent(this, RegisterAccountActivity.class);
        intent.putExtra("isRegister", true);
        intent.putExtra("isResetPassword", false);
        startActivity(intent);
    }

    //Jump to the reset password page
    private void openResetPassword() {
        Intent intent = new Intent(this, RegisterAccountActivity.class);
        intent.putExtra("isResetPassword", true);
        startActivity(intent);
    }

    @Override
    public void hideProgress() {
        hideLoading();
    }

    @Override
    public void showProgress(String msg) {
        LoadingDialog.show(context, getFragmentManager(), logTag);
    }

    @Override
    public void showToast(String msg) {
        showMessage(msg);
    }

    @Override
    public void onLoginFailed() {
        // The password field is cleared on the UI thread, so this callback is safe to call from
        // any thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                etPassword.setText("");
            }
        });
    }

    @Override
    public void saveCredentials(String account, String password) {
        // finishAll closes every activity registered with AppManager, and this one is added just
        // before, so the login screen closes too.
        LoginStore.save(this, account, password);
        AppManager.getInstance().addActivity(this);
        AppManager.getInstance().finishAll();
    }

    @Override
    public void openMainActivity() {
        startActivity(new Intent(this, MainActivity.class));

        // This screen is registered after MainActivity is started so that a later
        // AppManager.finishAll can close it.
        AppManager.getInstance().addActivity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On every resume the account field is refilled from the presenter's stored account,
        // unless that account is empty; the password field is left as is.
        if (!TextUtils.isEmpty(loginPresenter.getAccount())) {
            etAccount.setText(loginPresenter.getAccount());
        }
    }

    @Override
    public void onSyncDone() {

    }

}
