package com.yf.smart.weloopx.module.login.dialog;

import android.support.v4.app.FragmentManager;

import com.yf.lib.log.Logger;
import com.yf.smart.weloopx.core.model.DataSyncManager;
import com.yf.smart.weloopx.core.model.device.BleDeviceManager;
import com.yf.smart.weloopx.module.base.dialog.MessageDialogFragment;

import java.io.File;

/** The "synchronizing to the watch" progress shown after the profile is saved. */
public class SyncProgressDialog {
    private static final String TAG = "SyncProgressDialog";

    public interface SyncCallback {
        void onStatus(String message, int statusCode);

        void onFileStatus(String name, File file);
    }

    /**
     * With a connected watch, starts the sync and shows message while it runs; returns whether it
     * did so (false: nothing to sync to, the caller goes on by itself).
     */
    public static boolean showIfNeeded(FragmentManager fm, String message) {
        if (!BleDeviceManager.getInstance().getDeviceState().isConnected() || fm.isStateSaved()) {
            return false;
        }
        Logger.debug(TAG, "sync to the watch");
        MessageDialogFragment.newInstance(message).show(fm, TAG);
        DataSyncManager.getInstance().sync();
        return true;
    }
}
