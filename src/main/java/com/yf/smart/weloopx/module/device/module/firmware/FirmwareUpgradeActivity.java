/*
 * Reads the watch's firmware version and upgrade state once in onCreate. When an upgrade is due
 * and a URL is known, it runs two steps in order: an HTTP download of the image into the cache
 * directory, then a Bluetooth sendFirmware task on the watch link with percentage progress. The
 * download and sending handles are kept so onDestroy can cancel whichever is running. The
 * destroyed flag stops late callbacks from starting a send or writing text. While sending, the
 * device manager's upgrading flag is set; it is cleared on finish, or in onDestroy if a send is
 * still running.
 */
package com.yf.smart.weloopx.module.device.module.firmware;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.yf.lib.bluetooth.api.Cancelable;
import com.yf.lib.bluetooth.device.BluetoothManager;
import com.yf.lib.bluetooth.task.Command;
import com.yf.lib.bluetooth.task.ProgressListener;
import com.yf.lib.bluetooth.task.ResultCode;
import com.yf.lib.bluetooth.task.Task;
import com.yf.lib.bluetooth.task.data.SendFirmwareTask;
import com.yf.lib.log.Logger;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.app.BaseActivity;
import com.yf.smart.weloopx.core.model.FirmwareModel;
import com.yf.smart.weloopx.core.model.device.BleDeviceManager;
import com.yf.smart.weloopx.core.model.device.WatchLink;
import com.yf.smart.weloopx.core.model.net.HttpRequest;

import org.xutils.common.Callback;
import org.xutils.x;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * The firmware upgrade screen: the watch's firmware and whether a newer or forced one exists; with
 * one, it downloads the server's image and sends it to the watch, showing the progress.
 */
public class FirmwareUpgradeActivity extends BaseActivity {

    private static final String TAG = "FirmwareUpgradeActivity";

    /** Set when the server forces an upgrade of the bound watch; the splash then opens this screen. */
    public static volatile boolean forceUpgrade;

    private TextView progressView;
    /**
     * Handle of the running send, given in attach and cleared in onFinish; non-null means a send
     * is in progress.
     */
    private Cancelable sending;
    /**
     * Handle of the open download, cleared in onFinished.
     */
    private Callback.Cancelable download;
    /**
     * Set first in onDestroy; checked before starting a send and before showing a failure.
     */
    private boolean destroyed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_firmware_upgrade);
        String version = BleDeviceManager.getInstance().getSoftVersion();
        ((TextView) findViewById(R.id.tv_firmware_version)).setText(getString(R.string.firmware_upgrade_version,
                TextUtils.isEmpty(version) ? getString(R.string.device_value_unknown) : version));
        int state;
        // A forced upgrade counts even when the model knows of no newer firmware, and it gets the
        // forced wording rather than the new-firmware one.
        boolean upgrade = forceUpgrade || FirmwareModel.getInstance().hasNewFirmware();
        if (forceUpgrade) {
            state = R.string.firmware_upgrade_forced;
        } else if (upgrade) {
            state = R.string.firmware_upgrade_new;
        } else {
            state = R.string.firmware_upgrade_latest;
        }
        ((TextView) findViewById(R.id.tv_firmware_state)).setText(state);
        progressView = findViewById(R.id.tv_firmware_progress);
        // With no URL the state is still shown but nothing is downloaded.
        if (upgrade && !TextUtils.isEmpty(FirmwareModel.getInstance().getFirmwareUrl())) {
            downloadFirmware();
        }
    }

    private void downloadFirmware() {
        String newVersion = FirmwareModel.getInstance().getFirmwareVersion();
        progressView.setText(getString(R.string.firmware_upgrade_downloading, newVersion));
        // A fixed file name, with auto-rename and auto-resume off, so each download replaces the
        // last image instead of adding a renamed copy or continuing a partial one.
        File file = new File(getCacheDir(), "firmware.bin");
        HttpRequest request = HttpRequest.create(FirmwareModel.getInstance().getFirmwareUrl());
        request.setSaveFilePath(file.getAbsolutePath());
        request.setAutoRename(false);
        request.setAutoResume(false);
        download = x.http().get(request, new Callback.CommonCallback<File>() {
            @Override
            public void onSuccess(File result) {
                try {
                    // The whole image is read into memory, as SendFirmwareTask takes a byte array.
                    sendFirmware(Files.readAllBytes(result.toPath()), newVersion);
                } catch (IOException e) {
                    // A read failure takes the same path as a download error.
                    onError(e, false);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Logger.warn(TAG, "firmware download: " + ex);
                // String.valueOf turns a null message into text instead of failing.
                showFailure(String.valueOf(ex.getMessage()));
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
                // Runs after success, error or cancel, so download is non-null only while the
                // request is open.
                download = null;
            }
        });
    }

    private void sendFirmware(byte[] firmware, String newVersion) {
        // The download can finish after the screen closed; no send is started then.
        if (destroyed) {
            return;
        }
        Logger.info(TAG, "sending firmware " + newVersion + " of " + firmware.length + " bytes");
        // Set before the task runs and cleared in onFinish, or in onDestroy if the send is
        // cancelled.
        BleDeviceManager.getInstance().setUpgrading(true);
        Task task = new Task(Command.sendFirmware, new SendFirmwareTask(firmware));
        BluetoothManager.getInstance().execute(WatchLink.DEVICE_ID, new ProgressListener() {
            @Override
            public void onStart() {
                progressView.setText(getString(R.string.firmware_upgrade_progress, 0));
            }

            @Override
            public void onProgress(long max, long current) {
                // Percent in long arithmetic: 51200 of 204800 bytes gives 5120000 / 204800 = 25. A
                // max of 0 shows 0 instead of dividing by zero.
                progressView.setText(getString(R.string.firmware_upgrade_progress, (int) (max == 0 ? 0 : current * 100 / max)));
            }

            @Override
            public void onFinish(ResultCode resultCode) {
                // Cleared first, so an onDestroy after the end neither cancels again nor clears
                // the flag again.
                sending = null;
                BleDeviceManager.getInstance().setUpgrading(false);
                Logger.info(TAG, "firmware upgrade " + resultCode);
                if (resultCode == ResultCode.success) {
                    progressView.setText(getString(R.string.firmware_upgrade_done, newVersion));
                } else {
                    showFailure(resultCode.name());
                }
            }

            @Override
            public Task getTask() {
                return task;
            }

            @Override
            public void attach(Cancelable running) {
                // Keeps the running send's handle so onDestroy can cancel it.
                sending = running;
            }
        });
    }

    private void showFailure(String reason) {
        // Stops a late callback from writing to a destroyed screen.
        if (!destroyed) {
            progressView.setText(getString(R.string.firmware_upgrade_failed, reason));
        }
    }

    @Override
    protected void onDestroy() {
        // Set before the cancels, so a callback arriving during or after them finds it set.
        destroyed = true;
        if (download != null) {
            download.cancel();
        }
        if (sending != null) {
            sending.cancel();
            // Cleared here directly rather than left to onFinish, so a cancelled send does not
            // leave the upgrading flag set.
            BleDeviceManager.getInstance().setUpgrading(false);
        }
        super.onDestroy();
    }
}
