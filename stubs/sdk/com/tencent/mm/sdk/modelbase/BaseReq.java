// Stand-in for Tencent's old WeChat SDK (com.tencent.mm.sdk): BaseReq, a request sent to WeChat.
package com.tencent.mm.sdk.modelbase;

/** Stand-in for WeChat's BaseReq; getType() is the command type (1 auth, 2 message, 7 biz profile). */
public abstract class BaseReq {

    public String transaction;

    public abstract int getType();
}
