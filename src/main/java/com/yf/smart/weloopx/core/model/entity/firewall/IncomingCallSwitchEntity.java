/*
 * Pairs a call type with a blocked flag stored as an int under the Gson base.
 */
package com.yf.smart.weloopx.core.model.entity.firewall;

import com.yf.lib.util.gson.IsGson;

/**
 * Whether calls of one type are blocked.
 */
public class IncomingCallSwitchEntity extends IsGson {

    private int type;
    private int enabled;

    public IncomingCallSwitchEntity() {
    }

    public IncomingCallSwitchEntity(int type, int enabled) {
        this.type = type;
        this.enabled = enabled;
    }

    public int getType() {
        return type;
    }

    /**
     * Only the value 1 counts as enabled; 0 or any other stored number reads as off.
     */
    public boolean isEnabled() {
        return enabled == 1;
    }
}
