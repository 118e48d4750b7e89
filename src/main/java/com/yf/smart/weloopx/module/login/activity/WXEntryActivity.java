/*
 * Receives WeChat SDK callbacks: each intent, from onCreate or onNewIntent, goes to
 * IWXAPI.handleIntent, which calls back onResp. An auth response with a code leads to
 * requestAccessToken, which asks LoginPresenter2 to exchange the code for a token, parses the JSON
 * into a WeChatEntity and, depending on LoginTypeConfig, submits it or just closes. Share
 * responses and failures are reported as a toast through showErrorAndFinish. The LoginView
 * callbacks close the screen, open MainActivity or start registration.
 */
package com.yf.smart.weloopx.module.login.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.yf.lib.log.Logger;
import com.yf.lib.util.gson.GsonUtils;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.app.BaseActivity;
import com.yf.smart.weloopx.app.WeLoopApplication;
import com.yf.smart.weloopx.app.AppManager;
import com.yf.smart.weloopx.app.entry.MainActivity;
import com.yf.smart.weloopx.module.base.auth.LoginTypeConfig;
import com.yf.smart.weloopx.module.base.auth.TokenCallback;
import com.yf.smart.weloopx.module.base.widget.UiUtils;
import com.yf.smart.weloopx.module.login.presenter.LoginPresenter2;
import com.yf.smart.weloopx.module.login.presenter.LoginView;
import com.yf.smart.weloopx.module.login.entity.WeChatEntity;
import com.yf.smart.weloopx.module.personal.activity.AccountBindingActivity;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class WXEntryActivity extends BaseActivity implements IWXAPIEventHandler, LoginView {

    /**
     * Holds the most recent parsed token response and is set only in handleAuthResult.
     */
    private WeChatEntity weChatEntity;

    /** 返回按钮 */
    @ViewInject(R.id.at_btn_left)
    TextView backButton;
    /** 标题 */
    @ViewInject(R.id.at_tv_title)
    TextView titleView;
    private LoginPresenter2 presenter;

    /**
     * Created in onCreate before handleIntent runs, because handleIntent uses it for the first
     * intent.
     */
    private IWXAPI wxApi;
    private String TAG ="WXEntryActivity";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawable(null);
        wxApi = WXAPIFactory.createWXAPI(this, WeLoopApplication.wechatAppId, true);

        setContentView(R.layout.entry);
        x.view().inject(this);
        initTitleBar();
        presenter = new LoginPresenter2(this,this);
        setLoadingTip("账号验证中..");
        Logger.info(TAG, " onCreate的处理");
        // The launching intent may already carry a WeChat result, so it is handled at creation;
        // later results arrive through onNewIntent.
        handleIntent(getIntent());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Logger.info(TAG, " onNewIntent的处理");
        // getIntent is not replaced here, so only the intent passed in is handed to the SDK.
        handleIntent(intent);

    }

    private void initTitleBar(){
        //设置界面
        titleView.setText(getString(R.string.weixin_login));
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }


    private void handleIntent(Intent intent){
        if (intent == null) {
            return;
        }

        try {
            //handler 返回的数据
            wxApi.handleIntent(intent, this);
        } catch (IllegalStateException e) {
            // An IllegalStateException from the SDK is only logged, and the activity stays open
            // with no message.
            Logger.error(TAG, Log.getStackTraceString(e));
        }
    }



    /**
     * The loading dialog appears before the presenter call, and both callbacks remove it:
     * onSuccess through dismissLoading in handleAuthResult, onFailure through showErrorAndFinish.
     */
    private void requestAccessToken(String code){
        UiUtils.showDialogByTag(loadingTip,getSupportFragmentManager(),TAG);
        presenter.requestWeChatToken(code, new TokenCallback() {
            @Override
            public void onSuccess(String json) {
                handleAuthResult(json);
            }

            @Override
            public void onFailure(String msg) {
                showErrorAndFinish(msg);
            }
        });
    }

    private void handleAuthResult(String json){
        // Dismissed first, so every branch below runs with no dialog showing.
        dismissLoading();
        if (!TextUtils.isEmpty(json)) {

            // Gson gives null for a body such as JSON null, and that case shows a toast but leaves
            // the activity open.
            weChatEntity = GsonUtils.getGson().fromJson(json, WeChatEntity.class);

            if (weChatEntity == null) {
                showToastText(getString(R.string.auth_failed));
                return;
            }
            Logger.record(TAG,"handleAuthResult, openId = " + weChatEntity.getOpenid());
            // Type 0 and every type other than 2 submit the same arguments to the presenter; type
            // 2 finishes without submitting.
            if(LoginTypeConfig.getInstance().getType() == 0 )
                presenter.submitWeChatAuth(AccountBindingActivity.weChatKey, weChatEntity.getAccess_token(),weChatEntity, LoginTypeConfig.getInstance().getType());
            else if(LoginTypeConfig.getInstance().getType() == 2 )
                finish();
            else
                presenter.submitWeChatAuth(AccountBindingActivity.weChatKey, weChatEntity.getAccess_token(),weChatEntity, LoginTypeConfig.getInstance().getType());
        } else {
            // A null or empty body shows a toast and closes the activity, unlike the null-entity
            // case above.
            showToastText(getString(R.string.auth_failed));
            finish();
        }
    }


    @Override
    public void onLoginSuccess() {
        // Opens MainActivity with isRegister false, then closes this screen.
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
        UiUtils.dismissDialog(loadingTip);
    }

    @Override
    public void showLoading(String text) {
        setLoadingTip(text);
        // Shows the dialog under TAG, the same tag that requestAccessToken uses, and hideLoading
        // dismisses it through UiUtils.
        UiUtils.showDialogByTag(loadingTip,getSupportFragmentManager(),TAG);
    }

    @Override
    public void showToast(String text) {
        showToastText(text);
    }

    @Override
    public void showTip(String s) {

    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp baseResp) {
        // Auth and share responses are handled; any other response type closes the activity with
        // no message.
        if (baseResp instanceof SendAuth.Resp) {

            switch (baseResp.errCode) {
                case BaseResp.ErrCode.ERR_OK:
                    SendAuth.Resp resp = (SendAuth.Resp) baseResp;
                    String code = resp.code;
                    // A null code counts as failure but closes the activity silently, without the
                    // toast that the error cases show.
                    if (code == null) {
                        finish();
                        return;
                    }
                    requestAccessToken(code);
                    break;
                case BaseResp.ErrCode.ERR_AUTH_DENIED:
                    showErrorAndFinish(getString(R.string.wechat_denied));
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    showErrorAndFinish(getString(R.string.wechat_cancel));
                    break;
                case BaseResp.ErrCode.ERR_UNSUPPORT:
                // ERR_UNSUPPORT, ERR_COMM and any unlisted code all share the auth_failed message.
                case BaseResp.ErrCode.ERR_COMM:
                default:
                    showErrorAndFinish(getString(R.string.auth_failed));
                    break;
            }

        } else if (baseResp instanceof SendMessageToWX.Resp) {

            // Share: success and failure both go through showErrorAndFinish, and unlisted codes
            // close the activity.
            switch (baseResp.errCode) {
                case BaseResp.ErrCode.ERR_OK:
                    showErrorAndFinish(getString(R.string.share_success));
                    break;
                case BaseResp.ErrCode.ERR_AUTH_DENIED:
                    showErrorAndFinish(getString(R.string.wechat_denied));
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    showErrorAndFinish(getString(R.string.cancel_authorize));
                    break;
                default:
                    finish();
                    break;
            }
        } else {
            finish();
        }
    }

    /**
     * The loading dialog is dismissed before the toast, so no dialog is left over the finishing
     * activity.
     */
    private void showErrorAndFinish(String error) {
        UiUtils.dismissDialog(loadingTip);
        showToastText(error);
        finish();
    }


}
