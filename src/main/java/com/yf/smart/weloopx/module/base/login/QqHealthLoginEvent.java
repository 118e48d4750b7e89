package com.yf.smart.weloopx.module.base.login;

/**
 * The app was opened from QQ Health: log in with the QQ account it handed over.
 */
public class QqHealthLoginEvent {
}
