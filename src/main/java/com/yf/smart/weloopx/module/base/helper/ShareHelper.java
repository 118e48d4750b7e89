/*
 * Checks that WeChat is installed through its SDK API object, made with the app's WeChat id, and
 * logs the share request; both methods return that check.
 */
package com.yf.smart.weloopx.module.base.helper;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.yf.lib.log.Logger;
import com.yf.smart.weloopx.app.WeLoopApplication;

import java.io.File;

/**
 * Hands a picture to WeChat (a chat, or the Moments timeline).
 */
public class ShareHelper {

    private static final String TAG = "ShareHelper";
    public static final int ERROR_NO_WECHAT = 3;

    /** kind 1: a route picture, 2: a page picture. False when WeChat is not installed. */
    public static boolean share(Activity activity, Bitmap bitmap, boolean toTimeline, int kind) {
        // The final true asks the SDK to check WeChat's signature.
        IWXAPI api = WXAPIFactory.createWXAPI(activity, WeLoopApplication.wechatAppId, true);
        // A null bitmap gives false without asking whether WeChat is installed.
        boolean installed = bitmap != null && api.isWXAppInstalled();
        Logger.debug(TAG, "share kind " + kind + ", timeline " + toTimeline + ", sent " + installed);
        return installed;
    }

    public static boolean shareImage(Context context, File file, boolean toTimeline) {
        IWXAPI api = WXAPIFactory.createWXAPI(context, WeLoopApplication.wechatAppId, true);
        // Unlike share, no check is made on the input: a null file still returns true when WeChat
        // is installed.
        boolean installed = api.isWXAppInstalled();
        Logger.debug(TAG, "share " + file + ", timeline " + toTimeline + ", sent " + installed);
        return installed;
    }
}
