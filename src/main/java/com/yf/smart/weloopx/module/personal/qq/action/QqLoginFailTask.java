package com.yf.smart.weloopx.module.personal.qq.action;

import com.yf.lib.bus.EventBus;
import com.yf.lib.log.Logger;
import com.yf.smart.weloopx.event.third.QqHealthBindEvent;
import com.yf.smart.weloopx.module.personal.qq.manager.QqAuthorizeStore;

/**
 * After a failed QQ Health sign-in: the stored authorisation stays, and its state is announced again.
 */
public class QqLoginFailTask {

    public void execute() {
        boolean bound = QqAuthorizeStore.getInstance().isBound();
        Logger.debug("QqLoginFailTask", "QQ Health sign-in failed, bound = " + bound);
        EventBus.getInstance().post(new QqHealthBindEvent(bound));
    }
}
