/*
 * A thread that binds the signed-in account to QQ Health. run converts expires to an absolute time
 * in epoch seconds, builds a signed request with the user id, openid and token, and posts it to
 * the QQ bind endpoint. A successful answer saves the token, openid and that expiry in
 * QqAuthorizeStore. A refused answer or a request error runs QqLoginFailTask, which announces the
 * stored bound state again on the event bus. Calling start() runs run on this new thread.
 */
package com.yf.smart.weloopx.module.personal.qq.auth;

import com.yf.lib.log.Logger;
import com.yf.smart.weloopx.core.model.DataCallback;
import com.yf.smart.weloopx.core.model.ServerApi;
import com.yf.smart.weloopx.core.model.UserManager;
import com.yf.smart.weloopx.core.model.net.http.ServerUrls;
import com.yf.smart.weloopx.core.model.net.result.WeChatSportBindResult;
import com.yf.smart.weloopx.core.security.RequestSigner;
import com.yf.smart.weloopx.module.personal.qq.action.QqLoginFailTask;
import com.yf.smart.weloopx.module.personal.qq.manager.QqAuthorizeStore;

import java.util.HashMap;
import java.util.Map;

/**
 * Binds the signed-in account to QQ Health with a QQ sign-in's token, off the main thread; on
 * success the authorisation is kept in QqAuthorizeStore. expires is the token's lifetime in
 * seconds, or (as QQ Health hands it over) its end in epoch seconds.
 */
public class QqLoginTask extends Thread {

    private static final String TAG = "QqLoginTask";
    /**
     * Separates a lifetime from an absolute time: values at or above it are taken as epoch seconds
     * already, and smaller values as seconds from now.
     */
    private static final long EPOCH_SECONDS_FROM = 1000000000L;

    private final String accessToken;
    private final String openId;
    private final long expires;

    public QqLoginTask(String accessToken, String openId, long expires) {
        super("QqLoginTask");
        this.accessToken = accessToken;
        this.openId = openId;
        this.expires = expires;
    }

    @Override
    public void run() {
        // Example: with the clock at N seconds, expires 7776000 is below the threshold and becomes
        // N + 7776000, while 1500000000 is kept as it is.
        final long expireDate = expires >= EPOCH_SECONDS_FROM ? expires : System.currentTimeMillis() / 1000 + expires;
        String uid = UserManager.getInstance().getUserId();
        Map<String, Object> params = new HashMap<>();
        params.put("uids", uid);
        params.put("openid", openId);
        params.put("access_token", accessToken);
        params.put("expires", expireDate);
        // Only uids goes into the signature input, followed by the same constant suffix as the
        // step upload.
        params.put("sign", new RequestSigner().sign("uids=" + uid + "&#*YOUR_SIGN_SECRET*#"));
        Logger.debug(TAG, "QQ Health bind, openId = " + openId + ", expires at " + expireDate);
        ServerApi.getInstance().post(ServerUrls.getQqStep01Url(), params, WeChatSportBindResult.class,
                new DataCallback<WeChatSportBindResult>() {
                    @Override
                    public void onSuccess(WeChatSportBindResult result) {
                        // An HTTP success can still be a refusal, so only isSuccess saves
                        // anything; otherwise the stored authorisation is left as it was.
                        if (result.isSuccess()) {
                            // The stored expiry is the same expireDate value that was sent to the
                            // server.
                            QqAuthorizeStore.getInstance().saveAuthorizeInfo(accessToken, openId, expireDate);
                        } else {
                            Logger.warn(TAG, "QQ Health bind refused: " + result.getInfo());
                            new QqLoginFailTask().execute();
                        }
                    }

                    @Override
                    public void onError(int code, String message) {
                        Logger.warn(TAG, "QQ Health bind failed: " + code + " " + message);
                        new QqLoginFailTask().execute();
                    }
                });
    }
}
