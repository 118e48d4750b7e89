package com.yf.smart.weloopx.module.base.widget;

import android.content.Context;

import com.yf.lib.log.Logger;
import com.yf.smart.weloopx.app.BaseActivity;

/**
 * The loading dialog of the older screens: the screen's own loading tip (BaseActivity's), which
 * its hideLoading closes.
 */
public class LoadingDialog {

    private static final String TAG = "LoadingDialog";

    public static void show(Context context, android.app.FragmentManager fm, String tag) {
        if (context instanceof BaseActivity) {
            BaseActivity activity = (BaseActivity) context;
            if (activity.loadingTip == null) {
                activity.setLoadingTip("");
            }
            activity.showLoading();
        } else {
            Logger.warn(TAG, "no loading dialog for " + tag);
        }
    }
}
