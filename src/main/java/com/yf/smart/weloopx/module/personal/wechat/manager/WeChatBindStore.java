/*
 * Keeps a WeChat Sport bound flag in UserPreferences for the current user and posts
 * WeChatBindEvent each time the flag is set. prefs() resolves the preferences from the user id on
 * every call, so after a user switch the flag is read from the new user's preferences.
 */
package com.yf.smart.weloopx.module.personal.wechat.manager;

import com.yf.lib.bus.EventBus;
import com.yf.smart.weloopx.app.WeLoopApplication;
import com.yf.smart.weloopx.core.model.UserManager;
import com.yf.smart.weloopx.core.model.storage.db.dao.prefs.UserPreferences;
import com.yf.smart.weloopx.event.third.WeChatBindEvent;

/**
 * Whether the signed-in user's account is bound to WeChat Sport, kept per user; a change is
 * posted as WeChatBindEvent.
 */
public class WeChatBindStore {

    private static final String KEY = "KEY_WECHAT_SPORT_BOUND";
    private static final WeChatBindStore instance = new WeChatBindStore();

    public static WeChatBindStore getInstance() {
        return instance;
    }

    private UserPreferences prefs() {
        return UserPreferences.getInstance(WeLoopApplication.getAppContext(), UserManager.getInstance().getUserId());
    }

    public boolean isBound() {
        // Only the stored text "1" counts as bound; "0", a missing key and any other value read as
        // unbound.
        return "1".equals(prefs().getString(KEY));
    }

    public void setBound(boolean bound) {
        prefs().putString(KEY, bound ? "1" : "0");
        // The event is posted on every call, even when the value did not change.
        EventBus.getInstance().post(new WeChatBindEvent(bound));
    }
}
