/*
 * Posts one step count to the server's QQ step upload endpoint, together with the signed-in user
 * id and the openid and access token held by QqAuthorizeStore. The request carries a signature,
 * and its result, success or failure, is only logged; nothing is retried or stored.
 */
package com.yf.smart.weloopx.module.personal.qq.action;

import com.yf.lib.log.Logger;
import com.yf.smart.weloopx.core.model.DataCallback;
import com.yf.smart.weloopx.core.model.ServerApi;
import com.yf.smart.weloopx.core.model.UserManager;
import com.yf.smart.weloopx.core.model.net.http.ServerUrls;
import com.yf.smart.weloopx.core.model.net.result.WeChatSportBindResult;
import com.yf.smart.weloopx.core.security.RequestSigner;
import com.yf.smart.weloopx.module.personal.qq.manager.QqAuthorizeStore;

import java.util.HashMap;
import java.util.Map;

/**
 * Uploads a step count to QQ Health with the stored QQ authorisation.
 */
public class QqStepSyncAction {

    private static final String TAG = "QqStepSyncAction";
    /**
     * Milliseconds at which the sync succeeded; the request sends it in seconds.
     */
    private final long syncTimeMillis;
    private final int step;

    public QqStepSyncAction(long syncTimeMillis, int step) {
        this.syncTimeMillis = syncTimeMillis;
        this.step = step;
    }

    public void execute() {
        QqAuthorizeStore store = QqAuthorizeStore.getInstance();
        String uid = UserManager.getInstance().getUserId();
        Map<String, Object> params = new HashMap<>();
        params.put("uids", uid);
        params.put("openid", store.getOpenId());
        params.put("access_token", store.getAccessToken());
        params.put("step", step);
        // Integer division drops the milliseconds; for example, 12345 ms is sent as 12.
        params.put("time", syncTimeMillis / 1000);
        // The signature input is built from step and uids in that fixed order plus a constant
        // suffix; for example, step 500 and uid u1 give "step=500&uids=u1" followed by the suffix.
        params.put("sign", new RequestSigner().sign("step=" + step + "&uids=" + uid + "&#*YOUR_SIGN_SECRET*#"));
        ServerApi.getInstance().post(ServerUrls.getQqStep02Url(), params, WeChatSportBindResult.class,
                new DataCallback<WeChatSportBindResult>() {
                    @Override
                    public void onSuccess(WeChatSportBindResult result) {
                        // The answer is read with the WeChat Sport bind result type; its status
                        // and info are only logged.
                        Logger.debug(TAG, step + " steps to QQ Health: " + result.getStatus() + " " + result.getInfo());
                    }

                    @Override
                    public void onError(int code, String message) {
                        Logger.warn(TAG, step + " steps to QQ Health failed: " + code + " " + message);
                    }
                });
    }
}
