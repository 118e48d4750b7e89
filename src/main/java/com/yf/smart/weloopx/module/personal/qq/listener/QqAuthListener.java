/*
 * Receives the result of a QQ authorization request and starts exactly one follow-up task. A
 * usable token starts QqLoginTask; an empty response, missing fields or an SDK error starts
 * QqLoginFailTask; a cancel starts QqLoginHelper. The activity is held through a weak reference,
 * so the listener does not keep it alive. Toasts and dialogs that need the activity are skipped
 * once it is gone, but the tasks still run.
 */
package com.yf.smart.weloopx.module.personal.qq.listener;

import android.app.Activity;
import android.os.SystemClock;
import android.text.TextUtils;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;
import com.yf.lib.log.Logger;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.message.MessageUtil;
import com.yf.smart.weloopx.module.personal.qq.action.QqLoginFailTask;
import com.yf.smart.weloopx.module.personal.qq.action.QqLoginHelper;
import com.yf.smart.weloopx.module.personal.qq.action.QqLoginTask;
import com.yf.smart.weloopx.util.AppLog;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class QqAuthListener implements IUiListener {

    private final WeakReference<Activity> activityRef;

    public QqAuthListener(Activity activity) {
        activityRef = new WeakReference<Activity>(activity);
    }

    @Override
    public void onComplete(Object response) {
        Activity activity = activityRef.get();
        if (null == response) {
            new QqLoginFailTask().execute();
            if (activity != null) {
                MessageUtil.showMessageDialog(activity, activity.getString(R.string.return_is_empty), activity.getString(R.string.login_fail));
            }
            return;
        }
        // The cast assumes the SDK returns a JSONObject, and an empty object is handled the same
        // as a null response.
        JSONObject jsonResponse = (JSONObject) response;
        if (jsonResponse.length() == 0) {
            new QqLoginFailTask().execute();
            if (activity != null) {
                MessageUtil.showMessageDialog(activity, activity.getString(R.string.return_is_empty), activity.getString(R.string.login_fail));
            }
            return;
        }

        handleResponse(jsonResponse);
    }

    protected void handleResponse(JSONObject values) {
        AppLog.log("TencentUiListener", "AuthorSwitch_SDK:" + SystemClock.elapsedRealtime());
        try {
            // getString throws when a key is absent, and Long.parseLong throws on a non-numeric
            // expiry. Both cases land in the catch and fall through to the failure task.
            // expires_in is passed to QqLoginTask unchanged.
            String token = values.getString("access_token");
            String expires = values.getString("expires_in");
            String openId = values.getString("openid");
            if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(expires) && !TextUtils.isEmpty(openId)) {
                new QqLoginTask(token, openId, Long.parseLong(expires)).execute();
                return;
            }
        } catch (Exception e) {
            Logger.error("TencentUiListener", e);
        }
        // Reached both when a field is empty and after an exception, so the failure task runs once
        // on either path.
        new QqLoginFailTask().execute();
        Activity activity = activityRef.get();
        if (activity != null) {
            MessageUtil.showToast(activity, activity.getString(R.string.login_fail));
        }
    }

    @Override
    public void onError(UiError e) {
        AppLog.log("TencentUiListener", "onError: " + e.errorCode + ";" + e.errorMessage + ";" + e.errorDetail);
        new QqLoginFailTask().execute();
        Activity activity = activityRef.get();
        if (activity != null) {
            MessageUtil.showToast(activity, activity.getString(R.string.login_fail));
            MessageUtil.dismissDialog();
        }
    }

    @Override
    public void onCancel() {
        // Cancelling runs QqLoginHelper rather than the failure task, and the dialog is dismissed
        // even when the activity has already been collected.
        new QqLoginHelper().execute();
        MessageUtil.dismissDialog();

        Activity activity = activityRef.get();
        if (activity != null) {
            MessageUtil.showToast(activity, activity.getString(R.string.cancel_authorize));
            MessageUtil.dismissDialog();
        }
    }

}
