/*
 * Runs QQ login: on creation it registers on EventBus and starts a QqPresenter, and a
 * RequestQqAuthEvent then creates the Tencent instance and opens QQ authorization with this
 * activity as the IUiListener. The SDK result comes back through onActivityResult into onComplete,
 * onError or onCancel. A non-empty JSON object goes to handleAuthResult, which stores the token
 * and openid on the Tencent instance and passes them to LoginPresenter2. The presenter answers
 * through the LoginView callbacks, which open MainActivity, start registration or close this
 * screen.
 */
package com.yf.smart.weloopx.module.login.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.yf.lib.bus.EventBus;
import com.yf.lib.log.Logger;
import com.yf.lib.network.NetworkUtils;
import com.yf.lib.squareup.otto.Subscribe;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.app.AppManager;
import com.yf.smart.weloopx.app.BaseActivity;
import com.yf.smart.weloopx.app.WeLoopApplication;
import com.yf.smart.weloopx.app.entry.MainActivity;
import com.yf.smart.weloopx.event.third.RequestQqAuthEvent;
import com.yf.smart.weloopx.message.MessageUtil;
import com.yf.smart.weloopx.module.base.auth.QqLoginConfig;
import com.yf.smart.weloopx.module.base.widget.UiUtils;
import com.yf.smart.weloopx.module.login.presenter.LoginPresenter2;
import com.yf.smart.weloopx.module.login.presenter.LoginView;
import com.yf.smart.weloopx.module.personal.qq.presenter.QqPresenter;
import com.yf.smart.weloopx.util.AppLog;

import org.json.JSONObject;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * QQ登录入口
 */
public class QqEntryActivity extends BaseActivity implements IUiListener, LoginView {


    /** 返回按钮 */
    @ViewInject(R.id.at_btn_left)
    TextView backButton;
    /** 标题 */
    @ViewInject(R.id.at_tv_title)
    TextView titleView;
    /**
     * Built with this activity as both context and LoginView, so the presenter's results arrive in
     * the callbacks below.
     */
    private LoginPresenter2 loginPresenter;
    /**
     * Stays null until a RequestQqAuthEvent arrives; handleAuthResult uses it, so the result path
     * depends on login having started through that event.
     */
    private Tencent tencent;
    private QqPresenter qqPresenter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setLayout(R.layout.entry);
        x.view().inject(this);
        loginPresenter = new LoginPresenter2(this,this);
        setLoadingTip(("账号验证中.."));
        // Registration must come before the event is posted, or onRequestQqAuthEvent never runs;
        // onDestroy unregisters.
        EventBus.getInstance().register(this);
        initTitleBar();
        qqPresenter = new QqPresenter();
        qqPresenter.start();
    }

    private void initTitleBar() {
        titleView.setText("QQ快速登录");
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Subscribe
    public void onRequestQqAuthEvent(RequestQqAuthEvent event) {
        // With no network the user gets a toast, no login starts and tencent keeps its previous
        // value.
        if (!NetworkUtils.isNetworkAvailable(QqEntryActivity.this)) {
            showToastRes(R.string.net_unuser_pls_retry_later);
            return;
        }

        tencent = Tencent.createInstance(WeLoopApplication.qqAppId, WeLoopApplication.getAppContext());
        // The scope string lists the permissions requested, and the outcome is delivered to this
        // activity's IUiListener methods.
        tencent.login(QqEntryActivity.this, "get_user_info,get_simple_userinfo,report_steps", QqEntryActivity.this);

    }

    @Override
    protected void onDestroy() {
        EventBus.getInstance().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only these two request codes are forwarded to the Tencent SDK, which then calls
        // onComplete, onError or onCancel; any other result is dropped here.
        if (requestCode == 11101 || requestCode == 10102) {
            Tencent.onActivityResultData(requestCode, resultCode, data, QqEntryActivity.this);
        }
    }



    @Override
    public void onComplete(Object response) {
        // A null response and an empty JSON object below both count as failure: a dialog is shown
        // and the activity finishes.
        if (response == null) {
            MessageUtil.showMessageDialog((Context) QqEntryActivity.this, getString(R.string.return_is_empty),
                    getString(R.string.login_fail));
            finish();
            return;
        }

        JSONObject jsonResponse = (JSONObject) response;
        if (jsonResponse.length() == 0) {
            MessageUtil.showMessageDialog((Context) QqEntryActivity.this, getString(R.string.return_is_empty),
                    getString(R.string.login_fail));
            finish();
            return;
        }
        handleAuthResult(jsonResponse);
    }


    @Override
    public void onError(UiError uiError) {
        // uiError may be null, so its fields are read only when it is present.
        AppLog.write("QqEntryActivity", "uiError: " + ((uiError == null) ? "null" : (uiError.errorCode + ", "
                + uiError.errorMessage + "," + uiError.errorDetail)));
        MessageUtil.showToast(QqEntryActivity.this, getString(R.string.login_fail));
        finish();
    }

    @Override
    public void onCancel() {
        MessageUtil.showToast(QqEntryActivity.this, getString(R.string.cancel_authorize));
        finish();
    }


    /**
     * getString throws when a key is missing, and the catch below turns that into the failure
     * toast, as does an empty value. With all three values present, the token and openid go onto
     * tencent, and the presenter gets them only for QqLoginConfig types 0 and 1, which pass the
     * same arguments. Any other type returns with no toast.
     */
    protected void handleAuthResult(JSONObject values) {

        // The auth result carries the access token, so it is not logged
        Logger.record("QqEntryActivity","AuthorSwitch_SDK:" + SystemClock.elapsedRealtime());
        String token = null;
        try {
            token = values.getString("access_token");
            String expires = values.getString("expires_in");
            String openId = values.getString("openid");

            if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(expires)
                    && !TextUtils.isEmpty(openId)) {
                Logger.record("QqEntryActivity", "doComplete, openId = " + openId);

                // expires is parsed as a long and turned back into text, so "0042" would become
                // "42"; a non-numeric value throws and ends in the failure toast.
                tencent.setAccessToken(token, "" + (Long.parseLong(expires)));
                tencent.setOpenId(openId);
                if(QqLoginConfig.getInstance().getType() == 0)
                    loginPresenter.submitQqAuth(tencent.getAccessToken(), expires, openId, QqLoginConfig.getInstance().getType());
                else if(QqLoginConfig.getInstance().getType() == 1)
                    loginPresenter.submitQqAuth(tencent.getAccessToken(), expires, openId, QqLoginConfig.getInstance().getType());
                return;
            }
        } catch (Exception e) {
            Logger.printException("QqEntryActivity",e);
        }
        // Reached after an exception and when any of the three values is empty; in both cases the
        // activity stays open.
        MessageUtil.showToast(QqEntryActivity.this, getString(R.string.login_fail));
    }

    @Override
    public void onLoginSuccess() {
        // Opens MainActivity with isRegister false, then closes this entry screen.
        startMainPage("","");
        finish();
    }

    @Override
    public void startMainPage(String str, String str2) {
        Intent intentMain = new Intent(this,MainActivity.class);
        intentMain.putExtra("isRegister",false);
        startActivity(intentMain);
    }

    @Override
    public void onRegisterRequired() {
        // Every activity that AppManager tracks is finished before RegisterAccountInfoActivity
        // starts, and then this one finishes too.
        AppManager.getInstance().finishAllActivities();
        startActivity(new Intent(this, RegisterAccountInfoActivity.class));
        finish();
    }

    @Override
    public void onLoginFailed() {
        finish();
    }

    @Override
    public void onBindComplete() {
        finish();
    }

    @Override
    public void hideLoading() {
        // Dismisses the dialog through UiUtils; showLoading below shows it under the tag
        // "QqEntryActivity".
        UiUtils.dismissDialog(loadingTip);
    }

    @Override
    public void showLoading(String text) {
        setLoadingTip(text);
        UiUtils.showDialogByTag(loadingTip,getSupportFragmentManager(),"QqEntryActivity");
    }

    @Override
    public void showToast(String text) {
        showToastText(text);
    }

    @Override
    public void showTip(String s) {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first Back press event finishes the activity; held-key repeats go to the
        // superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


}
