/*
 * On a refused token, logs the stored user out and, when an app context is there, opens the login
 * screen.
 */
package com.yf.smart.weloopx.module.login.account;

import android.content.Context;
import android.content.Intent;

import com.yf.lib.log.Logger;
import com.yf.smart.weloopx.app.WeLoopApplication;
import com.yf.smart.weloopx.core.model.UserManager;
import com.yf.smart.weloopx.core.model.net.http.ServerUrls;
import com.yf.smart.weloopx.module.login.activity.LoginActivity;

/** The server refused the token (1019/1032): forget the user and show the login screen alone. */
public class LogoutOnInvalidToken implements ServerUrls.TokenInvalidListener {
    private static final String TAG = "LogoutOnInvalidToken";

    @Override
    public void onTokenInvalid() {
        Logger.warn(TAG, "access token refused, logging out");
        UserManager.getInstance().logout();
        Context context = WeLoopApplication.getAppContext();
        if (context != null) {
            Intent intent = new Intent(context, LoginActivity.class);
            // NEW_TASK is needed to start an activity from the application context, and CLEAR_TASK
            // drops the open screens so Back cannot return to them.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(intent);
        }
    }
}
