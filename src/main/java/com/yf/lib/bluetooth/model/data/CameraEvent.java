package com.yf.lib.bluetooth.model.data;

import com.yf.lib.bluetooth.model.value.CameraAction;
import com.yf.lib.bluetooth.model.value.FlashState;

/**
 * A camera request from the watch: the action and the flash state.
 */
public class CameraEvent {

    private final CameraAction action;
    private final FlashState flashState;

    public CameraEvent(CameraAction action, FlashState flashState) {
        this.action = action;
        this.flashState = flashState;
    }

    public CameraAction getAction() {
        return action;
    }

    public FlashState getFlashState() {
        return flashState;
    }
}
