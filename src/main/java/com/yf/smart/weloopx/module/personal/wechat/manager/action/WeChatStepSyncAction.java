/*
 * Sends one step count, taken at syncTimeMillis, to the WeChat Sport service for the current user,
 * but only when that time falls on today's date. The server's answer updates WeChatBindStore:
 * success marks the user bound and an unsuccessful result marks them unbound. A transport error is
 * only logged.
 */
package com.yf.smart.weloopx.module.personal.wechat.manager.action;

import com.yf.gattlib.core.GattCoreConfig;
import com.yf.lib.crypto.DateUtils;
import com.yf.lib.log.Logger;
import com.yf.smart.weloopx.core.security.RequestSigner;
import com.yf.smart.weloopx.core.model.DataCallback;
import com.yf.smart.weloopx.core.model.UserManager;
import com.yf.smart.weloopx.core.model.net.result.WeChatSportBindResult;
import com.yf.smart.weloopx.module.personal.wechat.manager.WeChatBindStore;
import com.yf.smart.weloopx.util.AppLog;

public class WeChatStepSyncAction extends WeChatActionBase {
    /**
     * Milliseconds since the epoch, divided by 1000 both for the date check and for the request.
     */
    private long syncTimeMillis;
    private int step;

    public WeChatStepSyncAction(long syncTimeMillis, int step) {
        this.syncTimeMillis = syncTimeMillis;
        this.step = step;
    }

    public void execute() {
        sendStep();
    }

    private void sendStep() {
        if (!isSameDate()) {
            return;
        }

        final String uid = UserManager.getInstance().getUserId();
        // The step count comes before the uid in the signed string, so the signature covers both
        // values that are sent.
        String signSrc = "step=" + step + "&uids=" + uid + "&#*YOUR_SIGN_SECRET*#";
        String sign = new RequestSigner().sign(signSrc);
        boolean serverAlpha = GattCoreConfig.getInstance().getPreferences().getBoolean("KEY_SERVER_ALPHA", false);
        UserManager.getInstance().sendStepToWeChat(serverAlpha, uid, step, sign, syncTimeMillis / 1000, new DataCallback<WeChatSportBindResult>() {

            @Override
            public void onSuccess(WeChatSportBindResult result) {
                AppLog.log("SendStepToWeChatAction", step + ", onJsonSuccess, " + result);
                if (result.isSuccess()) {
                    // setBound is called only when the stored state actually differs from the
                    // result.
                    if (!WeChatBindStore.getInstance().isBound()) {
                        WeChatBindStore.getInstance().setBound(true);
                    }
                } else {
                    if (WeChatBindStore.getInstance().isBound()) {
                        WeChatBindStore.getInstance().setBound(false);
                    }
                }
            }

            @Override
            public void onError(int errCode, String message) {
                AppLog.log("SendStepToWeChatAction", " onError, " + step + " ,errCode = " + errCode);
            }
        });
    }

    // Only steps recorded on the current day are sent.
    private boolean isSameDate() {
        // Both times are formatted with the same day pattern and compared as strings. For example,
        // a sync stamped late yesterday yields a different string from today, so the step is
        // dropped with a log line.
        String startSyncDate = DateUtils.format(DateUtils.DAY_PATTERN, syncTimeMillis / 1000);
        String syncWeChatDate = DateUtils.format(DateUtils.DAY_PATTERN, System.currentTimeMillis() / 1000);
        if (!startSyncDate.equalsIgnoreCase(syncWeChatDate)) {
            Logger.info("SendStepToWeChatAction", "startSyncDate = " + startSyncDate + ", syncWeChatDate = " + syncWeChatDate + ", ignore");
            return false;
        }
        return true;
    }
}
