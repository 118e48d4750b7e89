/*
 * Adapts an xUtils string-response callback into a typed ResponseCallback. The response body is
 * parsed with Gson into the given ServerResult subclass, and its result code decides whether the
 * caller gets onSuccess or onError. Transport failures and cancellations become error 1001, and an
 * unparseable body becomes 90002 carrying the raw text. Token error codes 1019 and 1032 go to the
 * listener held by the ServerUrls singleton when one is set.
 */
package com.yf.smart.weloopx.core.model.net.http;

import android.support.annotation.NonNull;

import com.google.gson.JsonSyntaxException;
import com.yf.lib.log.Logger;
import com.yf.lib.util.gson.GsonHelper;
import com.yf.smart.weloopx.core.model.net.result.ServerResult;

import org.xutils.common.Callback;

/**
 * 基于JSON格式请求的回调
 */
public class JsonRequestCallback<T extends ServerResult> implements org.xutils.common.Callback.ProgressCallback<String> {

    private ResponseCallback<T> callback;
    private Class<T> resultClass;

    public JsonRequestCallback(@NonNull Class<T> resultClass, @NonNull ResponseCallback<T> callback) {
        this.resultClass = resultClass;
        this.callback = callback;
    }

    @Override
    public void onWaiting() {

    }

    @Override
    public void onStarted() {
        if (callback != null) {
            callback.onStarted();
        }
    }

    @Override
    public void onLoading(long total, long current, boolean isDownloading) {
        if (callback != null) {
            callback.onLoading(total, current, isDownloading);

        }
    }


    @Override
    public void onSuccess(String s) {
        Logger.logNetwork("JsonRequestCallBack", " responseInfo=" + s);
        try {
            // Gson returns null for an empty body instead of throwing, hence the null check below;
            // malformed JSON throws JsonSyntaxException instead.
            T result = GsonHelper.getGson().fromJson(s, resultClass);
            if (result == null) {
                // JSON解析失败
                notifyError(90002, s);
            } else {
                // Result 0 and result -1 both count as success. Any other code is reported as an
                // error with the server's message, so a reply with result 1019 goes on to
                // notifyError.
                if (result.getResult() != -1) {
                    if (result.getResult() == 0) {
                        notifyResult(result);
                    } else {
                        notifyError(result.getResult(), result.getMessage());
                    }
                } else {
                    notifyResult(result);
                }
            }
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            notifyError(90002, s);
        }
    }

    private void notifyResult(T result) {
        if (callback != null) {
            callback.onSuccess(result);
        }
    }


    @Override
    public void onError(Throwable throwable, boolean b) {
        notifyError(1001, throwable.getMessage());
    }

    private void notifyError(int errCode, String message) {
        Logger.logNetwork("JsonRequestCallBack", " errCode=" + errCode + ":message=" + message);
        // token相关错误交给监听器处理
        if (errCode == 1019 || errCode == 1032) {
            if (ServerUrls.getInstance().getTokenInvalidListener() != null) {
                ServerUrls.getInstance().getTokenInvalidListener().onTokenInvalid();
                return;
            }
        }
        if (callback != null) {
            callback.onError(errCode, message);
        }

    }

    @Override
    public void onCancelled(Callback.CancelledException e) {
        // A cancel is reported as error 1001 with the exception's message.
        onError(e, true);
    }

    @Override
    public void onFinished() {
        //表示完成
    }
}
