/*
 * Shows the QQ Health binding state. It reads is_out_of_date from the intent, registers on the
 * event bus and draws the state. Unless opened as out of date, it starts QQ's login with
 * QqAuthListener as the receiver, and it forwards onActivityResult to Tencent so that listener
 * gets QQ's answer. A later QqHealthBindEvent clears the out-of-date flag and redraws from
 * QqAuthorizeStore.
 */
package com.yf.smart.weloopx.module.personal.qq.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.tencent.tauth.Tencent;
import com.yf.lib.bus.EventBus;
import com.yf.lib.squareup.otto.Subscribe;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.app.BaseActivity;
import com.yf.smart.weloopx.app.WeLoopApplication;
import com.yf.smart.weloopx.event.third.QqHealthBindEvent;
import com.yf.smart.weloopx.module.personal.qq.listener.QqAuthListener;
import com.yf.smart.weloopx.module.personal.qq.manager.QqAuthorizeStore;

/**
 * QQ Health: shows whether the account is bound. Opened with extra is_out_of_date it only tells
 * that the binding has expired; otherwise it asks QQ for authorisation (QqAuthListener binds).
 */
public class QqSportActivity extends BaseActivity {

    /**
     * The QQ permissions requested at login, including report_steps.
     */
    private static final String SCOPE = "get_user_info,get_simple_userinfo,report_steps";

    private TextView stateView;
    private QqAuthListener listener;
    /**
     * Set from the intent; while it is true, the expired text is shown whatever the store says.
     */
    private boolean outOfDate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.activity_qq_sport);
        stateView = findViewById(R.id.tvQqHealthState);
        outOfDate = getIntent().getBooleanExtra("is_out_of_date", false);
        // Registered in onCreate and unregistered in onDestroy, so bind events reach the activity
        // only while it exists.
        EventBus.getInstance().register(this);
        showState();
        if (!outOfDate) {
            listener = new QqAuthListener(this);
            Tencent.createInstance(WeLoopApplication.qqAppId, getApplicationContext()).login(this, SCOPE, listener);
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getInstance().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // QQ's sign-in answer arrives through the activity result. When the activity was opened as
        // out of date, no login was started and listener is null.
        Tencent.onActivityResultData(requestCode, resultCode, data, listener);
    }

    @Subscribe
    public void onQqHealthBindEvent(QqHealthBindEvent event) {
        // The bus may deliver on another thread, so the view update is moved onto the UI thread.
        runOnUiThread(() -> {
            // Any bind event, bound or not, clears the intent's out-of-date flag; after that, the
            // store's own isOutOfDate decides.
            outOfDate = false;
            showState();
        });
    }

    private void showState() {
        QqAuthorizeStore store = QqAuthorizeStore.getInstance();
        // The expired text takes priority; otherwise the store decides between bound and unbound.
        if (outOfDate || store.isOutOfDate()) {
            stateView.setText(R.string.qq_health_out_date_dialog);
        } else {
            stateView.setText(store.isBound() ? R.string.qq_health_bound : R.string.qq_health_unbound);
        }
    }
}
