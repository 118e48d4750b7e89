/*
 * Starts QqSportActivity from the application context, which then runs the QQ authorisation
 * itself. FLAG_ACTIVITY_NEW_TASK is needed because a non-activity context cannot start an activity
 * without it.
 */
package com.yf.smart.weloopx.module.personal.qq.helper;

import android.content.Context;
import android.content.Intent;

import com.yf.lib.log.Logger;
import com.yf.smart.weloopx.app.WeLoopApplication;
import com.yf.smart.weloopx.module.personal.qq.activity.QqSportActivity;

/**
 * Starts the QQ Health sign-in: QqSportActivity asks QQ for authorisation.
 */
public class QqLoginHelper {

    public void login() {
        Logger.debug("QqLoginHelper", "QQ Health sign-in");
        Context context = WeLoopApplication.getAppContext();
        context.startActivity(new Intent(context, QqSportActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
