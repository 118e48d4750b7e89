package com.yf.smart.weloopx.module.personal.qq.presenter;

import com.yf.lib.bus.EventBus;
import com.yf.smart.weloopx.event.third.RequestQqAuthEvent;

/**
 * Starts the QQ entry page's sign-in by asking for QQ authorisation on the bus.
 */
public class QqPresenter {

    public void start() {
        EventBus.getInstance().post(new RequestQqAuthEvent());
    }
}
