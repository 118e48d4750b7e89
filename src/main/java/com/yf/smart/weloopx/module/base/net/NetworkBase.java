/*
 * Gives network classes a connectivity check and localized strings that go blank while
 * AppController suppresses messages, both using the context from ContextHolder.
 */
package com.yf.smart.weloopx.module.base.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.yf.gattlib.core.ContextHolder;
import com.yf.smart.weloopx.app.controller.AppController;
import com.yf.smart.weloopx.util.NetworkUtils;

public abstract class NetworkBase {

    public boolean isNetworkAvailable() {
        Context context = ContextHolder.getInstance().getContext();
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // Any active network reported as available counts; nothing here checks that it actually
        // reaches a server.
        return info != null && info.isAvailable();
    }

    public String getLocalizedString(int resId, String defaultValue) {
        // Returns an empty string, not defaultValue, while messages are suppressed.
        if(!AppController.getInstance().isMessageSuppressed()){
            return NetworkUtils.getLocalizedString(ContextHolder.getInstance().getContext(),resId, defaultValue);
        }
        return "";
    }
}
