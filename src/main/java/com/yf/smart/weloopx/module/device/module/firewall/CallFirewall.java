package com.yf.smart.weloopx.module.device.module.firewall;

import com.yf.lib.log.Logger;
import com.yf.smart.weloopx.core.model.HarassModel;

/**
 * The call firewall's periodic work: the check of the incoming-call records, which refreshes the
 * harassing-number list they are checked against.
 */
public class CallFirewall {

    private static final CallFirewall instance = new CallFirewall();

    public static CallFirewall getInstance() {
        return instance;
    }

    public void runCheckIncomingCallRecords() {
        Logger.debug("CallFirewall", "check incoming call records");
        HarassModel.getInstance().download();
    }
}
