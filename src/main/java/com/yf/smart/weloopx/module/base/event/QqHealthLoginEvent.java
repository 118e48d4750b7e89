package com.yf.smart.weloopx.module.base.event;

/**
 * The same event as {@link com.yf.smart.weloopx.module.base.login.QqHealthLoginEvent}, so one subscriber gets both.
 */
public class QqHealthLoginEvent extends com.yf.smart.weloopx.module.base.login.QqHealthLoginEvent {
}
