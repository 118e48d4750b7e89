package com.yf.lib.bluetooth.model.value;

/**
 * Remote-camera actions the watch asks for.
 */
public enum CameraAction {
    toVideoMode, toPictureMode, startRecord, stopRecord, takePicture, switchFlash
}
