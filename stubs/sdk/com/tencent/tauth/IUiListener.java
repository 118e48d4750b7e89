// Stand-in for Tencent's QQ SDK (com.tencent.tauth): IUiListener.
package com.tencent.tauth;

/** Stand-in for the QQ SDK's result listener. */
public interface IUiListener {

    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
