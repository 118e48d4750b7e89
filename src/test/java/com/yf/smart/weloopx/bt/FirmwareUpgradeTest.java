/*
 * Drives FirmwareUpgradeActivity against the ServerRig's server, which offers a 3001-byte image as
 * version 1.4.0 for model H2. setUp fills and registers the image, then asks FirmwareModel with
 * watch version 1.3.0 and requires that newer firmware is then known. tearDown closes screens,
 * drops the link and the binding, detaches any watch and asks once more with no watch version.
 * Each test connects a watch, opens the screen, waits for its done or failed text and then checks
 * the image the watch holds.
 */
package com.yf.smart.weloopx.bt;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

import com.yf.smart.weloopx.AppHost;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.core.model.ConfigCallback;
import com.yf.smart.weloopx.core.model.FirmwareModel;
import com.yf.smart.weloopx.core.model.device.BleDeviceManager;
import com.yf.smart.weloopx.core.model.device.WatchLink;
import com.yf.smart.weloopx.core.model.entity.ContextParamEntity;
import com.yf.smart.weloopx.module.device.module.firmware.FirmwareUpgradeActivity;
import com.yf.standin.watch.ShadowWatchGatt;
import com.yf.standin.watch.StandInWatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static com.yf.smart.weloopx.AppHost.app;
import static com.yf.smart.weloopx.AppHost.visibleTexts;
import static com.yf.smart.weloopx.AppHost.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** FirmwareUpgradeActivity downloads the server's image and sends it over the watch's DFU service. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowWatchGatt.class)
public class FirmwareUpgradeTest {

    private static final String MODEL_NUMBER = "H2";

    @Rule
    public final AppHost.ServerRig rig = new AppHost.ServerRig();
    private StandInWatch watch;
    private final byte[] image = new byte[3001];

    @Before
    public void setUp() throws Exception {
        for (int i = 0; i < image.length; i++) {
            // A fixed, non-constant pattern, so a reordered or dropped packet shows up in the byte
            // comparison.
            image[i] = (byte) (i * 7 + 3);
        }
        String url = rig.server.putFirmwareImage("h2-1.4.0.bin", image);
        rig.server.setFirmware(MODEL_NUMBER, "1.4.0", url, "", false);
        askFirmwareInfo("1.3.0");
        assertTrue(FirmwareModel.getInstance().hasNewFirmware());
    }

    @After
    public void tearDown() throws Exception {
        AppHost.closeAll();
        WatchLink.getInstance().disconnect();
        BleDeviceManager.getInstance().unbindDevice();
        if (watch != null) {
            watch.detach();
        }
        askFirmwareInfo(null);
    }

    /**
     * onSuccess and onError both end the wait, and waitFor's result is not checked. A failed or
     * slow request therefore returns after at most 3 seconds. The callback is removed afterwards
     * so it does not outlive this call.
     */
    private void askFirmwareInfo(String watchVersion) throws InterruptedException {
        boolean[] answered = new boolean[1];
        ConfigCallback callback = new ConfigCallback() {
            public void onSuccess() { answered[0] = true; }
            public void onError(int code, String message) { answered[0] = true; }
        };
        FirmwareModel.getInstance().addCallback(callback);
        FirmwareModel.getInstance().requestFirmwareInfo(new ContextParamEntity()
                .setModelNumber(MODEL_NUMBER).setDeviceSoftVersion(watchVersion));
        waitFor(() -> answered[0], 3000);
        FirmwareModel.getInstance().removeCallback(callback);
    }

    /**
     * DFU mode is set before connecting, so the link comes up with the watch already in its
     * bootloader. The wait ends once WatchLink reports a ready connection, for up to 10 seconds.
     */
    private void connectInBootloader() throws InterruptedException {
        watch = StandInWatch.attach("C0:4B:13:00:2A:71", "DfuTarg");
        watch.setDfuMode(true);
        BleDeviceManager.getInstance().connect(watch.getAddress(), watch.getName());
        assertTrue(waitFor(() -> WatchLink.getInstance().getReadyConnection() != null, 10000));
    }

    /** Only the calls a test overrides. */
    private abstract static class Lifecycle implements Application.ActivityLifecycleCallbacks {
        public void onActivityCreated(Activity a, Bundle b) { }
        public void onActivityStarted(Activity a) { }
        public void onActivityResumed(Activity a) { }
        public void onActivityPaused(Activity a) { }
        public void onActivityStopped(Activity a) { }
        public void onActivitySaveInstanceState(Activity a, Bundle b) { }
        public void onActivityDestroyed(Activity a) { }
    }

    private FirmwareUpgradeActivity open() {
        return AppHost.launch(FirmwareUpgradeActivity.class, new Intent(app(), FirmwareUpgradeActivity.class));
    }

    @Test
    public void theServersFirmwareIsSentToTheWatchWithProgress() throws Exception {
        connectInBootloader();
        List<String> states = new ArrayList<>();
        Lifecycle recorder = new Lifecycle() {
            // onActivityPostCreated is a default method of the callbacks interface, so Lifecycle
            // has no stub for it. Here it captures the progress text as first laid out, then every
            // later change through a TextWatcher.
            @Override
            public void onActivityPostCreated(Activity activity, Bundle savedInstanceState) {
                states.add(((TextView) activity.findViewById(R.id.tv_firmware_progress)).getText().toString());
                ((TextView) activity.findViewById(R.id.tv_firmware_progress)).addTextChangedListener(new TextWatcher() {
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
                    public void onTextChanged(CharSequence s, int start, int before, int count) { }
                    public void afterTextChanged(Editable s) { states.add(s.toString()); }
                });
            }
        };
        // Registered before open() so the screen's creation is seen and its first text captured.
        // It is unregistered once done shows, so later activities add nothing.
        app().registerActivityLifecycleCallbacks(recorder);
        FirmwareUpgradeActivity screen = open();
        String done = app().getString(R.string.firmware_upgrade_done, "1.4.0");
        // Polls the screen's visible texts for up to 15 seconds for the done message formatted
        // with the new version.
        assertTrue(waitFor(() -> visibleTexts(screen).contains(done), 15000));
        app().unregisterActivityLifecycleCallbacks(recorder);
        assertEquals(app().getString(R.string.firmware_upgrade_downloading, "1.4.0"), states.get(0));
        assertEquals(app().getString(R.string.firmware_upgrade_progress, 0), states.get(1));
        // After the download text the steps run 0, then 6 percent. The list ends with 100 percent
        // and the done text.
        assertEquals(app().getString(R.string.firmware_upgrade_progress, 6), states.get(2));
        assertEquals(app().getString(R.string.firmware_upgrade_progress, 100), states.get(states.size() - 2));
        assertEquals(done, states.get(states.size() - 1));
        assertArrayEquals(image, watch.getFirmwareImage());
        assertFalse(BleDeviceManager.getInstance().isUpgrading());
    }

    @Test
    public void anImageThatFailsTheWatchsCrcIsNotActivated() throws Exception {
        connectInBootloader();
        // With the next DFU packet corrupted the upgrade fails as errorUnknown. getFirmwareImage
        // staying null shows the watch kept no image.
        watch.corruptNextDfuPacket();
        FirmwareUpgradeActivity screen = open();
        String failed = app().getString(R.string.firmware_upgrade_failed, "errorUnknown");
        assertTrue(waitFor(() -> visibleTexts(screen).contains(failed), 15000));
        assertNull(watch.getFirmwareImage());
    }

    @Test
    public void aWatchOutsideItsBootloaderCannotTakeTheFirmware() throws Exception {
        // A regular name and AppHost.connectWatch, without DFU mode, leave the watch outside its
        // bootloader, so the upgrade fails as errorUnsupportedCmd.
        watch = StandInWatch.attach("C0:4B:13:00:2A:72", "WeLoop Now2 2A72");
        AppHost.connectWatch(watch);
        FirmwareUpgradeActivity screen = open();
        String failed = app().getString(R.string.firmware_upgrade_failed, "errorUnsupportedCmd");
        assertTrue(waitFor(() -> visibleTexts(screen).contains(failed), 10000));
        assertNull(watch.getFirmwareImage());
    }
}
