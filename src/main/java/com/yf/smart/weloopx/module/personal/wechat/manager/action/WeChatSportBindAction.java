/*
 * Asks the server to bind the current user to WeChat Sport. On success it opens the WeChat
 * business profile, passing the data the server returned. Any failure, whether an unsuccessful
 * result or a transport error, posts WeChatBindEvent(false), and success posts nothing here. The
 * request is signed over the uid, and the alpha-server flag selects the server.
 */
package com.yf.smart.weloopx.module.personal.wechat.manager.action;

import com.tencent.mm.sdk.modelbiz.JumpToBizProfile;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.yf.gattlib.core.GattCoreConfig;
import com.yf.lib.event.EventBus;
import com.yf.lib.log.Logger;
import com.yf.smart.weloopx.app.WeLoopApplication;
import com.yf.smart.weloopx.core.security.RequestSigner;
import com.yf.smart.weloopx.core.model.DataCallback;
import com.yf.smart.weloopx.core.model.UserManager;
import com.yf.smart.weloopx.core.model.net.result.WeChatSportBindResult;
import com.yf.smart.weloopx.event.third.WeChatBindEvent;
import com.yf.smart.weloopx.util.AppLog;

/**
 * Links the user's account with WeChat Sport.
 */
public class WeChatSportBindAction extends WeChatActionBase {

    public void execute() {
        bindSportAccount();
    }

    private void bindSportAccount() {
        final String uid = UserManager.getInstance().getUserId();
        // Sign the request parameters together with the shared secret.
        String signSrc = "uids=" + uid + "&#*YOUR_SIGN_SECRET*#";
        String sign = new RequestSigner().sign(signSrc);
        // The alpha flag is read from preferences at call time, and jumpToProfile reads it again.
        // Both follow the same setting unless it changes between the two reads.
        boolean serverAlpha = GattCoreConfig.getInstance().getPreferences().getBoolean("KEY_SERVER_ALPHA", false);
        UserManager.getInstance().bindWeChatSport(serverAlpha, uid, sign, new DataCallback<WeChatSportBindResult>() {

            @Override
            public void onSuccess(WeChatSportBindResult result) {
                Logger.info("BindWeChatSportAction", "onJsonSuccess:" + result);
                // An unsuccessful result is handled the same as a transport error, and
                // result.getData() becomes the profile request's extra message.
                if (result.isSuccess()) {
                    jumpToProfile(result.getData());
                } else {
                    onBindFailed();
                }
            }

            @Override
            public void onError(int errCode, String message) {
                Logger.info("BindWeChatSportAction", "onError errCode : " + errCode);
                onBindFailed();
            }
        });
    }

    private void onBindFailed() {
        EventBus.getInstance().post(new WeChatBindEvent(false));
    }

    private void jumpToProfile(String data) {
        JumpToBizProfile.Req req = new JumpToBizProfile.Req();
        req.toUserName = "YOUR_WECHAT_BIZ_USERNAME";
        req.profileType = 1;
        req.extMsg = data;
        // The alpha server is marked with a "#1" suffix.
        if (GattCoreConfig.getInstance().getPreferences().getBoolean("KEY_SERVER_ALPHA", false)) {
            // On alpha the suffix is appended to the server data, e.g. data "abc" becomes "abc#1".
            req.extMsg += "#1";
        }

        // A new WeChat API object is created for each jump using the stored app id, and sendReq
        // hands the request to the WeChat app.
        IWXAPI api = WXAPIFactory.createWXAPI(GattCoreConfig.getInstance().getContext(), WeLoopApplication.wechatAppId);
        AppLog.log("BindWeChatSportAction", "JumpToBizProfile userName = " + req.toUserName + " ,profileType = " + req.profileType + " ,qrCode = " + req.extMsg + " ,wxAuthorize APP ID = " + WeLoopApplication.wechatAppId);
        api.sendReq(req);
    }
}
