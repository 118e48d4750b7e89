package com.yf.smart.weloopx.module.base.net;

/**
 * Callbacks for one network request; onComplete is separate from success and failure.
 */
public interface ResultListener {

    /**
     * 网络请求时的回调
     *
     * @param jsonRet 传递的返回值字符串
     */
    void onSuccess(String jsonRet);

    /**
     * 网络请求错误时候的回调
     *
     * @param e 错误信息
     */
    public void onFailure(String e);

    /**
     * 网络请求完成
     */
    void onComplete();
}
