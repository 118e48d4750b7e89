package com.yf.smart.weloopx.module.base.sync;

/**
 * The same event as {@link com.yf.smart.weloopx.module.base.login.QqHealthLoginEvent}, under the
 * sync package's name.
 */
public class QqHealthLoginEvent extends com.yf.smart.weloopx.module.base.login.QqHealthLoginEvent {
}
