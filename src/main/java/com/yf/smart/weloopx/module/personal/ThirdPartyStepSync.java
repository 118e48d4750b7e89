/*
 * After a watch sync, reads today's stored step count and forwards it to WeChat Sport and QQ
 * Health. onSyncSucceeded records the time and posts the work to the main looper, where upload
 * reads the daily record from AppSettingsModel and starts the upload actions. WeChat receives
 * steps whenever its binding store says bound. QQ receives them only when its authorisation is not
 * out of date and it is bound; an out-of-date authorisation posts a reminder event instead.
 */
package com.yf.smart.weloopx.module.personal;

import android.os.Handler;
import android.os.Looper;

import com.yf.lib.bus.EventBus;
import com.yf.lib.crypto.DateUtils;
import com.yf.lib.log.Logger;
import com.yf.smart.weloopx.core.model.AppSettingsModel;
import com.yf.smart.weloopx.core.model.entity.device.DailyGainEntity;
import com.yf.smart.weloopx.event.third.QqHealthOutOfDateRemindEvent;
import com.yf.smart.weloopx.module.personal.qq.action.QqStepSyncAction;
import com.yf.smart.weloopx.module.personal.qq.manager.QqAuthorizeStore;
import com.yf.smart.weloopx.module.personal.wechat.manager.WeChatBindStore;
import com.yf.smart.weloopx.module.personal.wechat.manager.action.WeChatStepSyncAction;

/**
 * After a successful watch sync: today's steps go to WeChat Sport and QQ Health where the account
 * is bound; an out-of-date QQ Health authorisation is announced instead (QqHealthOutOfDateRemindEvent).
 */
public class ThirdPartyStepSync {

    private static final String TAG = "ThirdPartyStepSync";
    private static final ThirdPartyStepSync instance = new ThirdPartyStepSync();
    private final Handler main = new Handler(Looper.getMainLooper());

    public static ThirdPartyStepSync getInstance() {
        return instance;
    }

    public void onSyncSucceeded() {
        // The time is taken on the calling thread before posting, so both uploads carry the moment
        // the sync succeeded rather than the moment upload runs.
        final long syncTimeMillis = System.currentTimeMillis();
        main.post(() -> upload(syncTimeMillis));
    }

    private void upload(long syncTimeMillis) {
        // The record is looked up by today's date string; when there is none, nothing is sent
        // anywhere.
        DailyGainEntity today = AppSettingsModel.getInstance().getDailyGain(DateUtils.formatNow(DateUtils.DATE_FORMAT));
        if (today == null) {
            Logger.debug(TAG, "no steps stored for today");
            return;
        }
        int step = today.getStepCount();
        if (WeChatBindStore.getInstance().isBound()) {
            new WeChatStepSyncAction(syncTimeMillis, step).execute();
        }
        QqAuthorizeStore qq = QqAuthorizeStore.getInstance();
        // The out-of-date check comes first, so an expired QQ authorisation never uploads,
        // whatever isBound reports.
        if (qq.isOutOfDate()) {
            Logger.debug(TAG, "QQ Health authorisation out of date");
            EventBus.getInstance().post(new QqHealthOutOfDateRemindEvent());
        } else if (qq.isBound()) {
            new QqStepSyncAction(syncTimeMillis, step).execute();
        }
    }
}
