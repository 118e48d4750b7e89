package com.yf.smart.weloopx.account;

import android.content.Context;

/**
 * The account last logged in with on the login screen, offered again there.
 */
public class LoginStore {

    private static final String PREFS = "login_store";
    private static final String KEY_ACCOUNT = "account";

    /** Keeps the account; the password is not kept (the server's token stands for it). */
    public static void save(Context context, String account, String password) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY_ACCOUNT, account).apply();
    }

    public static String getAccount(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_ACCOUNT, "");
    }
}
