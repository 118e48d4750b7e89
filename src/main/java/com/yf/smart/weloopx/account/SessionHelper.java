package com.yf.smart.weloopx.account;

import android.content.Context;
import android.content.Intent;

import com.yf.smart.weloopx.module.login.activity.RegisterAccountInfoActivity;
import com.yf.smart.weloopx.module.personal.activity.EditAccountInfoActivity;

/**
 * Opens the profile form: the first-profile pages after a registration, else the profile editor.
 */
public class SessionHelper {

    public static void open(Context context, boolean isRegister) {
        Class<?> page = isRegister ? RegisterAccountInfoActivity.class : EditAccountInfoActivity.class;
        context.startActivity(new Intent(context, page));
    }
}
