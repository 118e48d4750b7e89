/*
 * Sends requests to the account server and adapts the answers. post builds an HttpRequest for the
 * URL, sends it with xUtils and parses the answer into the given result class. It then routes
 * success to onSuccess and any failure to onError, whose default passes it on to onFailure.
 */
package com.yf.smart.weloopx.core.model;

import android.net.Uri;

import com.yf.smart.weloopx.core.model.net.HttpRequest;
import com.yf.smart.weloopx.core.model.net.http.JsonRequestCallback;
import com.yf.smart.weloopx.core.model.net.http.ResponseCallback;
import com.yf.smart.weloopx.core.model.net.http.ServerUrls;
import com.yf.smart.weloopx.core.model.net.result.CheckAccessTokenResult;
import com.yf.smart.weloopx.core.model.net.result.ServerResult;

import org.xutils.x;

import java.io.File;
import java.util.Map;

/**
 * Calls to the account server; each answer is read into its result class and handed to a DataCallback.
 */
public class ServerApi {

    private static final ServerApi INSTANCE = new ServerApi();

    public static ServerApi getInstance() {
        return INSTANCE;
    }

    public void checkAccessToken(DataCallback<CheckAccessTokenResult> callback) {
        post(ServerUrls.getTokenValidUrl(), null, CheckAccessTokenResult.class, callback);
    }

    /** POSTs params (a File value makes it multipart) with the common headers of HttpRequest. */
    public <T extends ServerResult> void post(Uri.Builder url, Map<String, ?> params, Class<T> type,
                                              final DataCallback<T> callback) {
        HttpRequest request = HttpRequest.create(url);
        // Entries with a null value are skipped. A single File value anywhere switches the whole
        // request to multipart, and all other values are still added as body parameters.
        if (params != null) {
            for (Map.Entry<String, ?> entry : params.entrySet()) {
                if (entry.getValue() == null) {
                    continue;
                }
                if (entry.getValue() instanceof File) {
                    request.setMultipart(true);
                }
                request.addBodyParameter(entry.getKey(), entry.getValue());
            }
        }
        x.http().post(request, new JsonRequestCallback<>(type, new ResponseCallback<T>() {
            @Override
            public void onSuccess(T result) {
                callback.onSuccess(result);
            }

            @Override
            public void onFailure(int code, String message) {
                // Goes through onError rather than onFailure, so a callback that overrides either
                // one receives the failure.
                callback.onError(code, message);
            }
        }));
    }
}
