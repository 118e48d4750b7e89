package com.yf.smart.weloopx.module.personal.wechat.helper;

import com.tencent.mm.sdk.modelbiz.JumpToBizProfile;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.yf.smart.weloopx.app.WeLoopApplication;
import com.yf.smart.weloopx.module.personal.wechat.manager.WeChatBindStore;
import com.yf.smart.weloopx.module.personal.wechat.manager.action.WeChatSportBindAction;
import com.yf.smart.weloopx.module.personal.wechat.manager.action.WeChatSportStateAction;

/**
 * The WeChat Sport page's actions: the bound state, binding, the ranking and a state refresh.
 */
public class WeChatHelper {

    public boolean isBound() {
        return WeChatBindStore.getInstance().isBound();
    }

    public void bind() {
        new WeChatSportBindAction().execute();
    }

    /** Opens the WeChat Sport official account, where the ranking is. */
    public void openRanking() {
        JumpToBizProfile.Req req = new JumpToBizProfile.Req();
        req.toUserName = "YOUR_WECHAT_BIZ_USERNAME";
        req.profileType = 1;
        IWXAPI api = WXAPIFactory.createWXAPI(WeLoopApplication.getAppContext(), WeLoopApplication.wechatAppId);
        api.sendReq(req);
    }

    public void refresh() {
        WeChatSportStateAction.getInstance().queryState();
    }
}
