/*
 * Hosts the login flow in one container whose fragment switchMode swaps according to a LoginMode,
 * and keeps the current mode in mode so the back arrow and the Back key can step back through
 * nextMode. It also starts MainService, adds itself to AppManager, and routes the WeChat and QQ
 * buttons to a LoginPresenter2 created on first use. Rapid taps on the logo or on the
 * third-party-login label share one counter, and enough of them open a diagnosis screen or send a
 * spinner event to AppController. The LoginNavigator progress and message calls map onto the base
 * class's loading tip.
 */
package com.yf.smart.weloopx.module.login.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.yf.lib.ui.WindowStyle;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.app.BaseActivity;
import com.yf.smart.weloopx.app.BaseFragment;
import com.yf.smart.weloopx.app.AppManager;
import com.yf.smart.weloopx.app.control.AppController;
import com.yf.smart.weloopx.app.control.AppEvent;
import com.yf.smart.weloopx.module.base.dialog.ConfirmFragment;
import com.yf.smart.weloopx.module.base.service.MainService;
import com.yf.smart.weloopx.module.base.widget.UiUtils;
import com.yf.smart.weloopx.module.device.activity.ProblemDiagnosisActivity;
import com.yf.smart.weloopx.module.login.fragment.ForgetCodeFragment;
import com.yf.smart.weloopx.module.login.fragment.ForgetPwdFragment;
import com.yf.smart.weloopx.module.login.fragment.LoginFragment;
import com.yf.smart.weloopx.module.login.fragment.RegisterCodeFragment;
import com.yf.smart.weloopx.module.login.fragment.RegisterFragment;
import com.yf.smart.weloopx.module.login.presenter.LoginPresenter2;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class LoginActivity extends BaseActivity implements View.OnClickListener, ConfirmFragment.ConfirmListener, LoginNavigator {
    private static String TAG = "LoginActivity";

    private LoginPresenter2 presenter;

    @ViewInject(R.id.iv_logo)
    ImageView logoView;
    @ViewInject(R.id.tv_third_login)
    TextView thirdLoginView;
    @ViewInject(R.id.login_by_we_chat)
    ImageView weChatLoginView;
    @ViewInject(R.id.login_by_qq)
    ImageView qqLoginView;
    @ViewInject(R.id.third_login_layout)
    View thirdLoginLayout;
    @ViewInject(R.id.ivBack)
    ImageView backView;
    /**
     * clickCount and lastClickTime are shared by onLogoClicked and onThirdLoginClicked, so quick
     * taps that alternate between the logo and the label add to the same count.
     */
    private int clickCount;
    private long lastClickTime;

    @Override
    public void onConfirm(String tag, boolean yes) {

    }

    /**
     * Null until the switchMode call at the end of onCreate sets it to LOGIN; onKeyDown and the
     * back arrow read it to choose the next screen.
     */
    private LoginMode mode = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features have to be requested before content is added, so this call comes before
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_login);

        // Injection fills the @ViewInject fields from the layout that was just set, so it must
        // follow setContentView and come before initViews, which uses those fields.
        x.view().inject(this);

        WindowStyle.apply(this);
        initViews();
        setLoadingTip(getString(R.string.logining_to_server));

        MainService.start(this);
        AppManager.getInstance().addActivity(this);

        //默认加载登录界面
        switchMode(null, LoginMode.LOGIN, null);
    }

    @Override
    public void switchMode(LoginMode oldMode, LoginMode newMode, Bundle bundle) {
        // LOGIN, any unmatched mode and a null newMode all fall to a LoginFragment; only FORGETPWD
        // and REGISTER pass the bundle on to their fragment.
        BaseFragment fragment;

        if (newMode == LoginMode.FORGETPWD) {
            fragment = ForgetPwdFragment.newInstance(bundle);
        } else if (newMode == LoginMode.REGISTER) {
            fragment = RegisterFragment.newInstance(bundle);
        } else if (newMode == LoginMode.REGISTER_GET_RANDOMCODE) {
            fragment = new RegisterCodeFragment();
        } else if(newMode == LoginMode.FORGETPWD_GET_RANDOMCODE){
            fragment = new ForgetCodeFragment();
        }else {
            fragment = new LoginFragment();
        }

        //判断 是否显示第三方登陆提示
        if(newMode == LoginMode.FORGETPWD_GET_RANDOMCODE || newMode == LoginMode.FORGETPWD){
            thirdLoginLayout.setVisibility(View.GONE);
        } else {
            thirdLoginLayout.setVisibility(View.VISIBLE);
        }

        //控制返回键显示与消失
        if(newMode == LoginMode.LOGIN){
            backView.setVisibility(View.GONE);
        } else {
            backView.setVisibility(View.VISIBLE);
        }

        // replace removes whatever fragment is in rlContainer, so one step shows at a time; no
        // back-stack entry is added, which is why going back runs through nextMode and not the
        // fragment manager.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.rlContainer,fragment);
        transaction.commit();
        // mode is set only after the commit, so from here on nextMode and onKeyDown see the screen
        // that was just shown.
        mode = newMode;
    }

    /**
     * Maps a screen to the one Back returns to: FORGETPWD goes to FORGETPWD_GET_RANDOMCODE,
     * REGISTER goes to REGISTER_GET_RANDOMCODE, and every other mode, null included, goes to
     * LOGIN. From REGISTER, two Back presses pass through REGISTER_GET_RANDOMCODE and reach LOGIN.
     */
    private LoginMode nextMode(LoginMode oldMode){
        if(LoginMode.FORGETPWD == oldMode){
            return LoginMode.FORGETPWD_GET_RANDOMCODE;
        }else if(LoginMode.REGISTER == oldMode){
            return LoginMode.REGISTER_GET_RANDOMCODE;
        }else{
            return LoginMode.LOGIN;
        }
    }

    @Override
    public void showMessage(String message) {
        setLoadingTip(message);
    }

    @Override
    public void showProgress() {
        // Shows the base class's loadingTip, the same tip that showMessage updates, under this
        // activity's TAG.
        UiUtils.showDialogByTag(loadingTip, getSupportFragmentManager(), TAG);
    }

    @Override
    public void hideProgress() {
        dismissLoading();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // On any screen other than LOGIN, Back steps to nextMode(mode) and does not leave. On
        // LOGIN, a first Back press finishes the activity, and a held key, whose repeat count is
        // above zero, goes to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK && mode != LoginMode.LOGIN) {
            switchMode(mode, nextMode(mode), null);
            return false;
        } else if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // When the framework calls onBackPressed, the task moves to the background and this
        // activity is not finished.
        moveTaskToBack(true);
    }

    public void initViews() {
        // Every field used here is filled by the injection in onCreate, so initViews must not run
        // before it.
        AppController.getInstance().handle(AppEvent.activity_login_new,0,findViewById(R.id.activity_login_new));
        weChatLoginView.setOnClickListener(this);
        qqLoginView.setOnClickListener(this);
        thirdLoginView.setOnClickListener(this);
        backView.setOnClickListener(this);
        logoView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_logo:
                onLogoClicked();
                break;
            case R.id.tv_third_login:
                onThirdLoginClicked();
                break;
            case R.id.login_by_qq:
                // getPresenter builds LoginPresenter2 on first use, so a presenter exists only
                // once a QQ or WeChat button has been pressed.
                getPresenter().startQqLogin();
                break;
            case R.id.login_by_we_chat:
                getPresenter().startWeChatLogin();
                break;
            case R.id.ivBack:
                // The back arrow is hidden on LOGIN and takes the same nextMode step as the Back
                // key.
                switchMode(mode, nextMode(mode), null);
                break;
            default:
                break;
        }
    }

    /**
     * A tap less than 500 ms after the previous one raises clickCount, and a slower tap resets it
     * to 1. The count must pass 8, so the ninth quick tap in a row opens ProblemDiagnosisActivity
     * and sets the count back to 0.
     */
    private void onLogoClicked() {
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastClickTime < 500) {
            ++clickCount;
            if (clickCount > 8) {
                clickCount = 0;
                startActivity(new Intent(this, ProblemDiagnosisActivity.class));
            }
        } else {//这里说明不是连续的点击
            clickCount = 1;
        }
        // The time is stored on every tap, so the 500 ms limit applies between neighbouring taps,
        // not from the first tap.
        lastClickTime = currentTime;
    }

    /**
     * Uses the same nine-quick-taps rule and the same counter as onLogoClicked, but sends
     * on_show_spinner to AppController with the root view.
     */
    private void onThirdLoginClicked() {
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastClickTime < 500) {
            ++clickCount;
            if (clickCount > 8) {
                clickCount = 0;
                AppController.getInstance().handle(AppEvent.on_show_spinner,0,findViewById(R.id.activity_login_new));
            }
        } else {//这里说明不是连续的点击
            clickCount = 1;
        }
        lastClickTime = currentTime;
    }

    private LoginPresenter2 getPresenter(){
        if (presenter==null)
            presenter = new LoginPresenter2(this);
        return presenter;
    }

    @Override
    protected void onDestroy() {
        // presenter stays null if no third-party button was pressed, so release runs only on a
        // presenter that was actually created.
        if (presenter!=null)
            presenter.release();
        super.onDestroy();
    }
}
