/*
 * Process-wide cache of the current user's QQ authorization and QQ health flag, backed by per-user
 * preferences. Every authorization read goes through loadAuthorizeInfo, which reloads when nothing
 * is cached or the user id has changed, so switching accounts needs no explicit reset. Both
 * loading and saving post a QqHealthBindEvent carrying the resulting bound state, which lets
 * listeners follow changes.
 */
package com.yf.smart.weloopx.module.personal.qq.manager;

import android.content.Context;
import android.text.TextUtils;

import com.yf.lib.event.EventBus;
import com.yf.lib.util.gson.GsonHelper;
import com.yf.smart.weloopx.app.WeLoopApplication;
import com.yf.smart.weloopx.core.model.UserManager;
import com.yf.smart.weloopx.core.model.storage.db.dao.prefs.UserPreferences;
import com.yf.smart.weloopx.event.third.QqHealthBindEvent;
import com.yf.smart.weloopx.module.personal.qq.entity.AuthorizeInfoEntity;

public class QqAuthorizeStore {

    private Context context;
    private String cachedUid = "";
    private AuthorizeInfoEntity authorizeInfo;
    /**
     * Built when the class loads, and the constructor reads the application context at that
     * moment.
     */
    private static QqAuthorizeStore INSTANCE = new QqAuthorizeStore();
    /**
     * Boxed so that null means the flag has not yet been read for healthUid.
     */
    private Boolean healthEnabled;
    private String healthUid = "";

    private QqAuthorizeStore() {
        context = WeLoopApplication.getAppContext();
    }

    public static QqAuthorizeStore getInstance() {
        return INSTANCE;
    }

    public boolean isOutOfDate() {
        loadAuthorizeInfo();
        return authorizeInfo.isOutOfDate();
    }

    public boolean isBound() {
        loadAuthorizeInfo();
        return authorizeInfo.isBound();
    }

    public String getAccessToken() {
        loadAuthorizeInfo();
        return authorizeInfo.getAccessToken();
    }

    public String getOpenId() {
        loadAuthorizeInfo();
        return authorizeInfo.getOpenId();
    }

    public long getExpireDateInSecond() {
        loadAuthorizeInfo();
        return authorizeInfo.getExpireDateInSecond();
    }

    public boolean isHealthEnabled() {
        // Read once per user and then kept until the current user changes. Any non-zero stored int means
        // enabled, and a missing key counts as disabled.
        if (healthEnabled == null || !healthUid.equalsIgnoreCase(UserManager.getInstance().getUserId())) {
            healthEnabled = UserPreferences.getInstance(context, UserManager.getInstance().getUserId()).getInt("KEY_QQ_HEALTH_ENABLE", 0) != 0;
            healthUid = UserManager.getInstance().getUserId();
        }
        return healthEnabled;
    }

    public AuthorizeInfoEntity getAuthorizeInfo() {
        loadAuthorizeInfo();
        return authorizeInfo;
    }

    public void saveAuthorizeInfo(String accessToken, String openId, long expireDateInSecond) {
        // A new entity replaces the cached one and is written under the current user's
        // preferences. A later reload for that user therefore reads back the same values.
        authorizeInfo = new AuthorizeInfoEntity();
        authorizeInfo.set(accessToken, openId, expireDateInSecond);
        persistAuthorizeInfo();
        EventBus.getInstance().post(new QqHealthBindEvent(authorizeInfo.isBound()));
    }

    private void persistAuthorizeInfo() {
        // The entity is stored in its string form, which loadAuthorizeInfo parses back with Gson.
        UserPreferences.getInstance(context, UserManager.getInstance().getUserId()).putString("KEY_QQ_AUTHORIZE_INFO", authorizeInfo + "");
    }

    // Reloads the cached info when nothing is loaded yet or the current user changed.
    private void loadAuthorizeInfo() {
        // User ids are compared ignoring case, so two ids that differ only in letter case share
        // the cached entity.
        if (authorizeInfo == null || !cachedUid.equalsIgnoreCase(UserManager.getInstance().getUserId())) {
            UserPreferences preferences = UserPreferences.getInstance(context,UserManager.getInstance().getUserId());
            String infoJson = preferences.getString("KEY_QQ_AUTHORIZE_INFO");
            if (!TextUtils.isEmpty(infoJson)) {
                authorizeInfo = GsonHelper.getGson().fromJson(infoJson, AuthorizeInfoEntity.class);
            } else {
                // Fall back to the separately stored keys.
                String accessToken = preferences.getString("KEY_QQ_ACCESS_TOKEN");
                String openId = preferences.getString("KEY_QQ_OPEN_ID");
                String expiresDate = preferences.getString("KEY_QQ_EXPIRES_DATE");
                authorizeInfo = new AuthorizeInfoEntity();
                // With no token the entity stays empty and reads as unbound. When a token is
                // present, the stored expiry string must parse as a long.
                if (!TextUtils.isEmpty(accessToken)) {
                    authorizeInfo.set(accessToken,openId,Long.parseLong(expiresDate));
                }
            }
            cachedUid = UserManager.getInstance().getUserId();
            // Posted on every reload, so a user switch also tells listeners the new bound state.
            EventBus.getInstance().post(new QqHealthBindEvent(authorizeInfo.isBound()));
        }
    }


}
