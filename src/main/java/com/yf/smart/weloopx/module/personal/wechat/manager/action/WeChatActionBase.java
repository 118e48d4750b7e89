package com.yf.smart.weloopx.module.personal.wechat.manager.action;

/**
 * Base of the WeChat Sport server actions.
 */
public abstract class WeChatActionBase {
}
