/*
 * Lazily created singleton that asks the server whether the current user is bound to WeChat Sport
 * and records the answer in WeChatBindStore. A querying flag drops calls made while a request is
 * in flight, and both callbacks clear it.
 */
package com.yf.smart.weloopx.module.personal.wechat.manager.action;

import com.yf.gattlib.core.GattCoreConfig;
import com.yf.smart.weloopx.core.security.RequestSigner;
import com.yf.smart.weloopx.core.model.DataCallback;
import com.yf.smart.weloopx.core.model.UserManager;
import com.yf.smart.weloopx.core.model.net.result.WeChatSportStateResult;
import com.yf.smart.weloopx.module.personal.wechat.manager.WeChatBindStore;
import com.yf.smart.weloopx.util.AppLog;

/**
 * Queries whether the user's account is linked with WeChat Sport.
 */
public class WeChatSportStateAction extends WeChatActionBase {

    /**
     * Set before the request is sent and cleared only in the two callbacks, so no new query starts
     * until one of them has run.
     */
    private boolean querying = false;


    private static WeChatSportStateAction INSTANCE;

    private WeChatSportStateAction() {

    }

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public synchronized static WeChatSportStateAction getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new WeChatSportStateAction();
        }
        return INSTANCE;
    }

    public void queryState() {
        fetchBindState();
    }

    private void fetchBindState() {
        // Skip while a query is already running.
        if (querying) {
            return;
        }
        querying = true;
        final String uid = UserManager.getInstance().getUserId();
        // Signs the uid alone, in the same form the bind action uses.
        String signSrc = "uids=" + uid + "&#*YOUR_SIGN_SECRET*#";
        String sign = new RequestSigner().sign(signSrc);
        boolean serverAlpha = GattCoreConfig.getInstance().getPreferences().getBoolean("KEY_SERVER_ALPHA", false);
        UserManager.getInstance().getWeChatSportBindState(serverAlpha, uid, sign, new DataCallback<WeChatSportStateResult>() {

            @Override
            public void onSuccess(WeChatSportStateResult result) {
                AppLog.log("GetWeChatSportBindStateAction", "getWeChatSportBindState onJsonSuccess, " + result.getStatus());
                querying = false;
                // Any unsuccessful result counts as unbound, while a transport error leaves the
                // stored state unchanged.
                if (result.isSuccess()) {
                    WeChatBindStore.getInstance().setBound(true);
                } else {
                    WeChatBindStore.getInstance().setBound(false);
                }
            }

            @Override
            public void onError(int errCode, String message) {
                querying = false;
                AppLog.log("GetWeChatSportBindStateAction", "onJsonFailure, " + errCode);
            }
        });
    }

}
