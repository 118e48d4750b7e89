/*
 * Each call builds its request with HttpRequest.create, which routes the address and adds the
 * common headers, then sends it with xUtils. Two calls parse the answer themselves. Both report
 * 90002 when the answer cannot be read and 1001 when the transfer fails or is cancelled. The other
 * two hand the parsing to JsonRequestCallback. Each result reaches the caller once, through the
 * given ResponseCallback.
 */
package com.yf.smart.weloopx.core.model.net;

import com.yf.lib.log.Logger;
import com.yf.lib.util.gson.GsonHelper;
import com.yf.smart.weloopx.core.model.entity.firewall.IncomingCrankCallEntity;
import com.yf.smart.weloopx.core.model.net.http.JsonRequestCallback;
import com.yf.smart.weloopx.core.model.net.http.ResponseCallback;
import com.yf.smart.weloopx.core.model.net.http.ServerUrls;
import com.yf.smart.weloopx.core.model.net.result.HarassRecordResult;
import com.yf.smart.weloopx.core.model.net.result.HarassRecordsResult;
import com.yf.smart.weloopx.core.model.net.result.ServerResult;

import org.xutils.common.Callback;
import org.xutils.x;

import java.io.File;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The call firewall's server calls: number lookup, harass-list version and file, crank-call upload.
 */
public final class FireWallApi {

    private static final String TAG = "FireWallApi";

    private FireWallApi() {
    }

    public static void queryNumber(String number, ResponseCallback<IncomingCrankCallEntity> callback) {
        // The number goes in as a query parameter, and Uri.Builder encodes it.
        HttpRequest request = HttpRequest.create(ServerUrls.getHaomaQueryUrl().appendQueryParameter("number", number));
        x.http().get(request, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String body) {
                IncomingCrankCallEntity entity = null;
                try {
                    // Gson returns null for an empty body and throws JsonSyntaxException, a
                    // RuntimeException, for malformed JSON. The catch below and the null check
                    // after it turn both cases into the same 90002 error.
                    entity = GsonHelper.getGson().fromJson(body, IncomingCrankCallEntity.class);
                } catch (RuntimeException e) {
                    Logger.warn(TAG, "number lookup answer " + body);
                }
                if (entity == null) {
                    // Passes the raw body on with the error so the caller can see what came back.
                    callback.onError(90002, body);
                } else {
                    callback.onSuccess(entity);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // The failure may have no message; String.valueOf turns that into the text "null"
                // rather than passing null on.
                callback.onError(1001, String.valueOf(ex.getMessage()));
            }

            @Override
            public void onCancelled(CancelledException cex) {
                callback.onError(1001, "cancelled");
            }

            // Left empty because success, error and cancel already report to the caller, and a
            // report here would send a second one.
            @Override
            public void onFinished() {
            }
        });
    }

    public static void fetchHarassRecords(String token, ResponseCallback<HarassRecordResult> callback) {
        HttpRequest request = HttpRequest.create(ServerUrls.getCallHarassRecordUrl());
        // create has already added whatever token UserManager holds; this sets the header from the
        // token the caller passed in.
        request.setHeader(HttpRequest.HEADER_ACCESS_TOKEN, token);
        x.http().get(request, new JsonRequestCallback<>(HarassRecordResult.class, callback));
    }

    /** Downloads url to dir/name and reads it as a harass list. */
    public static void downloadFile(String url, String dir, String name, ResponseCallback<HarassRecordsResult> callback) {
        HttpRequest request = HttpRequest.create(url);
        // The file goes to dir/name. Turning off auto-rename keeps that exact name instead of one
        // taken from the response.
        request.setSaveFilePath(new File(dir, name).getAbsolutePath());
        request.setAutoRename(false);
        x.http().get(request, new Callback.CommonCallback<File>() {
            @Override
            public void onSuccess(File file) {
                HarassRecordsResult result = null;
                // Try-with-resources closes the reader, and with it the file stream, whether
                // parsing succeeds or fails.
                try (Reader reader = new InputStreamReader(Files.newInputStream(file.toPath()), StandardCharsets.UTF_8)) {
                    result = GsonHelper.getGson().fromJson(reader, HarassRecordsResult.class);
                } catch (Exception e) {
                    Logger.warn(TAG, "harass file " + file + ": " + e);
                }
                if (result == null) {
                    callback.onError(90002, "bad harass file " + file);
                } else {
                    callback.onSuccess(result);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                callback.onError(1001, String.valueOf(ex.getMessage()));
            }

            @Override
            public void onCancelled(CancelledException cex) {
                callback.onError(1001, "cancelled");
            }

            @Override
            public void onFinished() {
            }
        });
    }

    public static void uploadCrankCallRecords(String token, String json, ResponseCallback<ServerResult> callback) {
        HttpRequest request = HttpRequest.create(ServerUrls.getUploadCallHarassUrl());
        request.setHeader(HttpRequest.HEADER_ACCESS_TOKEN, token);
        // The JSON goes as a form field named records in a POST body, not as the raw body.
        request.addBodyParameter("records", json);
        x.http().post(request, new JsonRequestCallback<>(ServerResult.class, callback));
    }
}
