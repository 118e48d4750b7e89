package com.yf.smart.weloopx.module.personal.qq.action;

import com.yf.lib.bus.EventBus;
import com.yf.lib.log.Logger;
import com.yf.smart.weloopx.event.third.QqHealthBindEvent;
import com.yf.smart.weloopx.module.personal.qq.manager.QqAuthorizeStore;

/**
 * After a cancelled QQ Health sign-in: nothing changes, and the stored state is announced again.
 */
public class QqLoginHelper extends com.yf.smart.weloopx.module.personal.qq.helper.QqLoginHelper {

    public void execute() {
        boolean bound = QqAuthorizeStore.getInstance().isBound();
        Logger.debug("QqLoginHelper", "QQ Health sign-in cancelled, bound = " + bound);
        EventBus.getInstance().post(new QqHealthBindEvent(bound));
    }
}
