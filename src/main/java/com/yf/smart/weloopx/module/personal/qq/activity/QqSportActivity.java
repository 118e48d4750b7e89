package com.yf.smart.weloopx.module.personal.qq.activity;

import com.yf.smart.weloopx.app.BaseActivity;

/**
 * QQ Health: binds the account to QQ Health (extra is_out_of_date: the binding has expired).
 */
public class QqSportActivity extends BaseActivity {
}
