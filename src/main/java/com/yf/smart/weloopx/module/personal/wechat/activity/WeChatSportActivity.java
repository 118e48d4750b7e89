/*
 * Shows the WeChat sport screen, whose tip text and single button switch between binding the
 * account and opening the ranking, according to WeChatHelper.isBound(). onCreate builds the helper
 * and the views and registers on the EventBus, and onDestroy unregisters. Each resume asks the
 * helper to refresh, and each WeChatBindEvent received redraws the bind state on the UI thread. A
 * click first locks the button for one second, then checks that WeChat is installed before it
 * binds or opens the ranking.
 */
package com.yf.smart.weloopx.module.personal.wechat.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.yf.lib.bus.EventBus;
import com.yf.lib.log.Logger;
import com.yf.lib.squareup.otto.Subscribe;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.app.BaseActivity;
import com.yf.smart.weloopx.app.WeLoopApplication;
import com.yf.smart.weloopx.event.third.WeChatBindEvent;
import com.yf.smart.weloopx.module.base.widget.AlphaImageView;
import com.yf.smart.weloopx.module.personal.wechat.helper.WeChatHelper;

public class WeChatSportActivity extends BaseActivity {

    private TextView titleView;
    private AlphaImageView backButton;
    private TextView tipsView;
    private Button connectButton;
    private WeChatHelper wechatHelper;
    /**
     * Created in onCreate on the main thread; its only job is to re-enable the connect button
     * after the one-second delay.
     */
    private Handler handler;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requested before setLayout, because a window feature has to be requested before any
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setLayout(R.layout.activity_wechat_sport);
        // Paired with the unregister in onDestroy, so onWeChatBindEvent can arrive at any point
        // between the two.
        EventBus.getInstance().register(this);
        handler = new Handler();

        wechatHelper = new WeChatHelper();
        initViews();
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.tvTitle);
        titleView.setText(R.string.wechat_sport_title);
        backButton = (AlphaImageView) findViewById(R.id.btnLeft);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        backButton.setImageResource(R.drawable.back_black);
        backButton.setVisibility(View.VISIBLE);
        tipsView = (TextView) findViewById(R.id.tvTips);

        connectButton = (Button) findViewById(R.id.bConnect);
        connectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Runs before the install check, so the button stays locked for a second even when
                // only the uninstalled toast appears.
                disableConnectButtonBriefly();
                if (!isWeChatInstalled()) {
                    showToastRes(R.string.wechat_uninstalled);
                    return;
                }
                if (wechatHelper.isBound()) { //上排行
                    wechatHelper.openRanking();
                } else {//去绑定
                    wechatHelper.bind();
                }
            }
        });
        showBindState();
    }

    private void showBindState() {
        if (wechatHelper.isBound()) {
            tipsView.setText(R.string.wechat_sport_authorized_tips);
            connectButton.setText(R.string.wechat_sport_open_ranking);
        } else {
            tipsView.setText(R.string.wechat_sport_authorize_tips);
            connectButton.setText(R.string.bind);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including a return from WeChat; the labels change only when a
        // WeChatBindEvent arrives and triggers showBindState.
        wechatHelper.refresh();
    }

    @Subscribe
    public void onWeChatBindEvent(final WeChatBindEvent event) {
        // The event may be posted off the main thread, so the view update is moved onto the UI
        // thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showBindState();
            }
        });

    }


    @Override
    protected void onDestroy() {
        EventBus.getInstance().unregister(this);
        super.onDestroy();
    }

    /**
     * 判断微信是否安装
     */
    private boolean isWeChatInstalled() {
        // A new IWXAPI is created and registered with the app id on every click, and
        // isWXAppInstalled is queried twice: once for the log and once for the result.
        IWXAPI api = WXAPIFactory.createWXAPI(this, WeLoopApplication.wechatAppId, true);
        api.registerApp(WeLoopApplication.wechatAppId);
        Logger.log("WeChatSportActivity", " Wechat is installed ? = " + api.isWXAppInstalled());
        return api.isWXAppInstalled();
    }

    /**
     * 临时禁用按钮，防止重复快速点击
     */
    private void disableConnectButtonBriefly() {
        connectButton.setEnabled(false);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                connectButton.setEnabled(true);
            }
        }, 1000L);
    }
}
