/*
 * Startup screen. If the network is up it first loads AppConfig and passes its ad configuration to
 * AdRepository; every outcome of that, including no network or an exception, then calls
 * loadConfig. loadConfig handles QQ launch extras and checks the stored access token in the
 * background, taking at least 500 ms. On the UI thread, a missing token leads to login; otherwise
 * a forced firmware upgrade opens, or the launch URI is captured and SplashAdPresenter is asked
 * for an ad. The presenter's callbacks, plus a return from a clicked ad in onResume, end in
 * navigateToMain.
 */
package com.yf.smart.weloopx.app.entry;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yf.lib.log.Logger;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.app.WeLoopApplication;
import com.yf.smart.weloopx.app.entry.startup.AdListener;
import com.yf.smart.weloopx.app.entry.startup.SplashAdPresenter;
import com.yf.smart.weloopx.core.model.AppConfig;
import com.yf.smart.weloopx.core.model.AdRepository;
import com.yf.smart.weloopx.core.model.ConfigCallback;
import com.yf.smart.weloopx.module.device.module.firmware.FirmwareUpgradeActivity;
import com.yf.smart.weloopx.module.login.activity.LoginActivity;
import com.yf.smart.weloopx.module.login.presenter.LoginPresenter;
import com.yf.smart.weloopx.module.login.presenter.LoginView;
import com.yf.smart.weloopx.module.personal.qq.auth.QqLoginTask;
import com.yf.smart.weloopx.util.NetworkUtils;

public class SplashScreenActivity extends Activity implements AdListener, LoginView {

    public static boolean splashShown = true;
    /**
     * Overwritten in handleQqIntent with the "from" extra, which can make it null, and forwarded
     * to MainActivity as "FROM".
     */
    private String fromSource = "";
    /**
     * Set only on the non-upgrade success path before requesting the ad; otherwise it stays null
     * when handed to MainActivity.
     */
    private Uri launchUri = null;
    private TextView versionView;
    private SplashAdPresenter adPresenter;
    private LoginPresenter loginPresenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_splashscreen);
        super.onCreate(savedInstanceState);
        Logger.debug("SplashScreenActivity", "onCreate");
        splashShown = true;
        // Both presenters must exist before loadConfig runs, since its background task and the ad
        // flow use them.
        loginPresenter = new LoginPresenter(this, this);
        adPresenter = new SplashAdPresenter(this);
        versionView = (TextView) findViewById(R.id.tv_version);
        showVersion();
        try {
            if (NetworkUtils.isNetworkAvailable()) {
                AppConfig.getInstance().load(new ConfigCallback() {
                    @Override
                    public void onSuccess() {
                        Logger.trace("SplashScreenActivity", "onSuccess");
                        try {
                            AdRepository.getInstance().update(AppConfig.getInstance().getAdConfig());
                        } catch (Exception e) {
                            Logger.trace("SplashScreenActivity", Log.getStackTraceString(e));
                        }finally {
                            loadConfig();
                        }
                    }

                    @Override
                    public void onError(int errCode, String msg) {
                        Logger.trace("SplashScreenActivity", "onError errCode:" + errCode + ",msg:" + msg);
                        loadConfig();
                    }
                });
            } else {
                Logger.trace("SplashScreenActivity", "net error");
                loadConfig();
            }
        } catch (Exception e) {
            Logger.trace("SplashScreenActivity", Log.getStackTraceString(e));
            loadConfig();
        }
    }

    private void loadConfig() {
        Logger.trace("SplashScreenActivity", "onLoadConfigOver");
        new AsyncTask<Void, Void, Integer>() {

            @Override
            protected void onPostExecute(Integer resultCode) {

                ((WeLoopApplication) getApplication()).initDisplay();
                // 0 means a token was stored (startTokenVerification always returns 0); 1 means
                // none, so the user is sent to login.
                if (resultCode == 0) {

                    if (FirmwareUpgradeActivity.forceUpgrade) {
                        openFirmwareUpgrade();
                    } else {
                        launchUri = resolveLaunchUri();
                        requestAd();
                    }
                } else {
                    // 失败定死转登录
                    navigateToLogin();
                }
            }

            @Override
            protected Integer doInBackground(Void... params) {

                long currentMills = System.currentTimeMillis();
                // Runs before the token check, so fromSource is set before any navigation reads
                // it.
                handleQqIntent();
                int resultCode = TextUtils.isEmpty(loginPresenter.getAccessToken()) ? 1 : startTokenVerification();

                long timeSpend = System.currentTimeMillis() - currentMills;
                // Keeps the splash up for at least 500 ms: work taking 120 ms sleeps 380 ms more,
                // while work taking 600 ms does not sleep.
                if (timeSpend < 500) {
                        try {
                            Thread.sleep(500 - timeSpend);
                        } catch (InterruptedException e) {
                            Logger.error(
                                    "SplashScreenActivity",
                                    "AsyncTask, doInBackground InterruptedException : " + e);
                        }
                }

                return resultCode;
            }

        }.execute();
    }

    private void openFirmwareUpgrade() {
        startActivity(new Intent(this, FirmwareUpgradeActivity.class));
        finish();
    }

    private void handleQqIntent() {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }

        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            try {
                String accessToken = bundle.getString("accesstoken");
                String openId = bundle.getString("openid");
                String expiresDate = bundle.getString("accesstokenexpiretime");
                fromSource = bundle.getString("from");

                if ("qqhealth".equalsIgnoreCase(fromSource)) {
                    // Long.parseLong throws on a null or non-numeric expiry; the catch below then
                    // skips both the QQ login and the log line.
                    new QqLoginTask(accessToken, openId, Long.parseLong(expiresDate)).start();
                }

                Logger.info("SplashScreenActivity",
                        " QQ主动拉取APP后获取的bundle getData accessToken = "
                                + (TextUtils.isEmpty(accessToken) ? accessToken : "***") + " openId = "
                                + openId + " expiresDate = " + expiresDate);

            } catch (Exception e) {
                Logger.debug("SplashScreenActivity", Log.getStackTraceString(e));
            }
        }
    }

    @Override
    protected void onDestroy() {
        Logger.debug("SplashScreenActivity", "onDestroy");
        super.onDestroy();
    }

    private void showVersion() {
        versionView.setText("5.4.24");
    }

    /**
     * 在后台校验AccessToken，返回值始终为0
     */
    private int startTokenVerification() {

        if (!NetworkUtils.isNetworkAvailable()) {
            // 若网络不可用，则先进入主页进行离线登录
            return 0;
        }

        // 网络可用，进行有效性验证
        new Thread("verifyAccessToken") {
            @Override
            public void run() {
                loginPresenter.verifyAccessToken();

            }
        }.start();

        return 0;
    }

    @Override
    public void showAd(Uri gourl, Uri image) {

        final Uri url = gourl;
        RelativeLayout rlAd = (RelativeLayout) findViewById(R.id.rlAd);
        ImageView imageAd = (ImageView) rlAd.findViewById(R.id.imageAd);
        imageAd.setImageURI(image);
        imageAd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marking the click first stops the presenter's 5-second timeout from navigating
                // while the browser is open; onResume then continues to the main screen.
                adPresenter.onAdClicked();
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(url);
                startActivity(intent);
            }
        });
        rlAd.setVisibility(View.VISIBLE);

        // The ad layout replaces the version label while it is visible.
        versionView.setVisibility(View.GONE);

        adPresenter.reportAdShown();
        findViewById(R.id.tvSkip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // skipAd cancels the pending timeout and reports back through onLoadSuccess.
                adPresenter.skipAd();
            }
        });

    }

    /**
     * The presenter calls this when there is no usable ad, when the timeout fires without a click,
     * or on skip.
     */
    @Override
    public void onLoadSuccess() {
        navigateToMain();
    }

    @Override
    public void onLoadError() {
        navigateToMain();
    }

    @Override
    public void onLoginSuccess(String userId, String useAvatarUrl) {
        // A successful login continues into the same ad step as the stored-token path.
        requestAd();
    }

    private void requestAd() {

        adPresenter.loadAd();
    }

    public void navigateToLogin() {

        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }

    private void navigateToMain() {
        Intent intent = new Intent(SplashScreenActivity.this, MainActivity.class);
        intent.putExtra("FROM", fromSource);
        intent.putExtra("LOGIN_SUCCESS", true);
        // launchUri may be null, for example when the app was started without a view or send
        // intent.
        intent.setData(launchUri);
        startActivity(intent);
        finish();
    }

    /**
     * These LoginView callbacks have no effect on this screen.
     */
    @Override
    public void showToast(String message) {

    }

    @Override
    public void showError(String message) {

    }

    @Override
    public void onLoginFailed(String message) {

    }

    @Override
    public void onTokenExpired() {

    }

    /**
     * A VIEW intent yields its data URI whatever the scheme, a SEND intent yields the URI of its
     * first clip item, and any other action yields null.
     */
    private Uri resolveLaunchUri() {
        Intent intent = getIntent();
        Uri dataUri = null;

        String action = intent.getAction();
        if (Intent.ACTION_VIEW.equals(action)) {
            String scheme = intent.getScheme();
            if ("file".equals(scheme)) {
            } else if ("content".equals(scheme)) {
            }
            dataUri = intent.getData();
        } else if (Intent.ACTION_SEND.equals(action)) {
            // Each link is checked before reading so a SEND without clip data or with an empty one
            // leaves the URI null.
            if (intent.getClipData() != null && intent.getClipData().getItemCount() > 0 && intent.getClipData().getItemAt(0) != null) {
                Uri uri = intent.getClipData().getItemAt(0).getUri();
                dataUri = uri;
            }
        }
        Logger.trace("SplashScreenActivity", "watchfac uri:" + dataUri);
        return dataUri;
    }

    @Override
    public void showLoading() {

    }

    @Override
    public void hideLoading() {

    }

    @Override
    public void onLoginCanceled() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // After an ad tap opened another app, coming back moves on to the main screen and clears
        // the flag.
        if (adPresenter.isAdClicked()) {
            navigateToMain();
            adPresenter.resetClick();
        }
    }


}
