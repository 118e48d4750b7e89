package com.yf.smart.weloopx.module.personal.activity;

import com.yf.smart.weloopx.app.BaseActivity;

/**
 * The page that binds QQ, WeChat or a phone to the account; the WeChat sign-in names its platform
 * by weChatKey.
 */
public class AccountBindingActivity extends BaseActivity {

    public static String weChatKey = "wechat";
}
