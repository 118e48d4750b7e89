/*
 * Drives MainActivity's start checks under Robolectric with a StandInWatch attached through
 * ShadowWatchGatt and a server rig that serves firmware entries, then checks the device tab badge,
 * the old-firmware tip, the static forceUpgrade flag and the parameters of the firmware query.
 * Each test logs in a saved user, sets the rig's firmware entry, connects the watch and only then
 * starts MainActivity with the splash-style intent; the last test shows that without a connected
 * watch no firmware query is made. Every activity opened through startMain is kept so tearDown can
 * shut it down, and tearDown also releases the watch, asks for firmware info again and clears
 * forceUpgrade so no state reaches the next test.
 */
package com.yf.smart.weloopx.main;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.yf.lib.bluetooth.device.DeviceModel;
import com.yf.lib.bus.EventBus;
import com.yf.lib.squareup.otto.Subscribe;
import com.yf.lib.util.AppInfoUtils;
import com.yf.smart.weloopx.AppHost;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.app.entry.MainActivity;
import com.yf.smart.weloopx.app.entry.SplashScreenActivity;
import com.yf.smart.weloopx.core.model.ConfigCallback;
import com.yf.smart.weloopx.core.model.FirmwareModel;
import com.yf.smart.weloopx.core.model.UserManager;
import com.yf.smart.weloopx.core.model.entity.ContextParamEntity;
import com.yf.smart.weloopx.core.model.device.BleDeviceManager;
import com.yf.smart.weloopx.core.model.entity.UserReaderEntity;
import com.yf.smart.weloopx.module.base.event.QqHealthLoginEvent;
import com.yf.smart.weloopx.module.device.module.firmware.FirmwareUpgradeActivity;
import com.yf.standin.watch.ShadowWatchGatt;
import com.yf.standin.watch.StandInWatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static com.yf.smart.weloopx.AppHost.app;
import static com.yf.smart.weloopx.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start checks that need a bound watch, with a stand-in watch connected. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowWatchGatt.class)
public class StartChecksWithWatchTest {

    /** The stand-in watch's hardware revision, which the app sends as its model number. */
    private static final String MODEL_NUMBER = "H2";
    /**
     * Download address the rig gets for every firmware entry; no test asserts on it, only on
     * versions, flags and the screens they lead to.
     */
    private static final String FIRMWARE_URL = "https://download.example/now2.bin";

    /**
     * Rule holding the rig whose server issues account tokens, holds firmware entries per model
     * and records the last firmware query.
     */
    @Rule
    public final AppHost.ServerRig rig = new AppHost.ServerRig();
    /**
     * Attached fresh in setUp and released in tearDown, so each test starts with its own watch.
     */
    private StandInWatch watch;
    /**
     * Controllers from startMain in start order; tearDown shuts each down, and the dialog helpers
     * search these activities for a shown dialog.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        watch = StandInWatch.attach();
    }

    @After
    public void tearDown() {
        for (ActivityController<?> controller : started) {
            // setup() leaves each activity resumed, so it is taken down through pause, stop and
            // destroy in that order.
            controller.pause().stop().destroy();
        }
        AppHost.releaseWatch(watch);
        // Runs after releaseWatch, so the follow-up request carries only the model number.
        forgetFirmwareInfo();
        // forceUpgrade is static, so a forced-upgrade test would otherwise leave it set for later
        // tests.
        FirmwareUpgradeActivity.forceUpgrade = false;
    }

    /** Asks once more without a watch version, so the next test class starts with no firmware flags. */
    private void forgetFirmwareInfo() {
        // One-element array so the anonymous callback can set a flag this method reads; success
        // and error both count as an answer, so a failing request does not hold teardown past the
        // wait.
        boolean[] answered = new boolean[1];
        ConfigCallback callback = new ConfigCallback() {
            @Override
            public void onSuccess() {
                answered[0] = true;
            }

            @Override
            public void onError(int code, String message) {
                answered[0] = true;
            }
        };
        // Registered before the request so a fast answer is not missed, and removed once the wait
        // is over.
        FirmwareModel.getInstance().addCallback(callback);
        FirmwareModel.getInstance().requestFirmwareInfo(new ContextParamEntity().setModelNumber(MODEL_NUMBER));
        try {
            // Waits at most 3000 ms and ignores the outcome, so teardown carries on even with no
            // answer.
            waitFor(() -> answered[0], 3000);
        } catch (InterruptedException e) {
            // Restores the interrupt flag rather than dropping it, since tearDown declares no
            // checked exceptions.
            Thread.currentThread().interrupt();
        }
        FirmwareModel.getInstance().removeCallback(callback);
    }

    /**
     * Creates an account on the rig and saves a user holding its token, so MainActivity finds a
     * logged-in user when it starts.
     */
    private void logIn() {
        UserReaderEntity user = new UserReaderEntity();
        user.setMobile("13800000003");
        user.setAccessToken(rig.server.createAccount("13800000003", "secret3"));
        UserManager.getInstance().saveUser(user);
    }

    private void connect() throws InterruptedException {
        AppHost.connectWatch(watch);
    }

    /**
     * Start intent used by every test: an empty FROM extra and LOGIN_SUCCESS true; the QQ test
     * reuses it with FROM set to qqhealth.
     */
    private static Intent fromSplash() {
        Intent intent = new Intent(app(), MainActivity.class);
        intent.putExtra("FROM", "");
        intent.putExtra("LOGIN_SUCCESS", true);
        return intent;
    }

    /**
     * Adds the controller before setup so tearDown reaches it even if a later step fails, then
     * returns the resumed activity.
     */
    private MainActivity startMain(Intent intent) {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent);
        started.add(controller);
        return controller.setup().get();
    }

    /** The next screen the app opened, passing over the permission requests (which name no component). */
    private static Intent nextScreen(long timeoutMs) throws InterruptedException {
        Intent[] found = new Intent[1];
        waitFor(() -> {
            Intent next;
            // Drains started intents in order, skipping any without a component, and stops at the
            // first that names one; if none shows up within timeoutMs the assertion below fails.
            while ((next = shadowOf(app()).getNextStartedActivity()) != null) {
                if (next.getComponent() != null) {
                    found[0] = next;
                    return true;
                }
            }
            return false;
        }, timeoutMs);
        assertNotNull("no screen opened", found[0]);
        return found[0];
    }

    private static int deviceTabIcon(MainActivity main) {
        // Tab index 2 is the device tab; its badge state is read from the resource id its icon
        // drawable was created from.
        ImageView icon = ((TabLayout) main.findViewById(R.id.tabLayout)).getTabAt(2).getCustomView().findViewById(R.id.icon);
        return shadowOf(icon.getDrawable()).getCreatedFromResId();
    }

    /**
     * Returns the dialog in the started activities showing the given string; the tests read null
     * as none shown.
     */
    private Dialog shownDialogWith(int textRes) {
        return AppHost.shownDialogWith(started, app().getString(textRes));
    }

    /**
     * Like shownDialogWith but waits up to timeoutMs for the dialog to appear.
     */
    private Dialog awaitDialog(int textRes, long timeoutMs) throws InterruptedException {
        return AppHost.awaitDialog(started, app().getString(textRes), timeoutMs);
    }

    /**
     * The rig offers 1.4.0 with no lowest version and no force flag, while the watch reports 1.3.0
     * (the deviceSoftVersion seen in the query), so the tab is badged with no tip.
     */
    @Test
    public void aNewerFirmwareBadgesTheDeviceTabFromTheWatchsOwnInfoAndTheChecksGoOn() throws Exception {
        logIn();
        rig.server.setFirmware(MODEL_NUMBER, "1.4.0", FIRMWARE_URL, "", false);
        connect();
        MainActivity main = startMain(fromSplash());

        // Reaching the notification-access dialog shows the checks went on past the firmware step.
        awaitDialog(R.string.access_notification_tips, 5000);
        assertTrue(waitFor(() -> deviceTabIcon(main) == R.drawable.icon_now_new_version, 2000));
        assertTrue(BleDeviceManager.getInstance().hasNewFirmware());
        assertNull(shownDialogWith(R.string.firmware_old_tip));
        assertFalse(FirmwareUpgradeActivity.forceUpgrade);

        // The last query must carry the watch's own version, address, serial number, model, id and
        // protocol, plus the app's version name.
        Map<String, String> query = rig.server.getLastFirmwareQuery();
        assertEquals("1.3.0", query.get("deviceSoftVersion"));
        assertEquals(watch.getAddress(), query.get("deviceMac"));
        assertEquals("SN2A01", query.get("serialNumber"));
        assertEquals(MODEL_NUMBER, query.get("modelNumber"));
        assertEquals("2A01", query.get("deviceId"));
        assertEquals("NOW2 1.3", query.get("protocolVersion"));
        assertEquals(AppInfoUtils.getVersionName(app()), query.get("appVersion"));
    }

    @Test
    public void theWatchsOwnFirmwareShowsNoBadgeAndNoTipEvenWhenMarkedForced() throws Exception {
        logIn();
        watch.setFirmware("1.4.0", MODEL_NUMBER, "SN2A01");
        rig.server.setFirmware(MODEL_NUMBER, "1.4.0", FIRMWARE_URL, "1.2.0", true);
        connect();
        MainActivity main = startMain(fromSplash());

        awaitDialog(R.string.access_notification_tips, 5000);
        // The condition never holds, so this waits out the full 300 ms, giving a late badge or tip
        // time to show before the negative checks.
        waitFor(() -> false, 300);
        assertEquals(R.drawable.icon_now_normal, deviceTabIcon(main));
        assertFalse(BleDeviceManager.getInstance().hasNewFirmware());
        assertNull(shownDialogWith(R.string.firmware_old_tip));
        assertFalse(FirmwareUpgradeActivity.forceUpgrade);
    }

    @Test
    public void aFirmwareBelowTheLowestSupportedShowsTheTipWhoseOkOpensTheUpgradeScreen() throws Exception {
        logIn();
        rig.server.setFirmware(MODEL_NUMBER, "2.0.0", FIRMWARE_URL, "1.5.0", false);
        connect();
        startMain(fromSplash());

        Dialog tip = awaitDialog(R.string.firmware_old_tip, 5000);
        // Fixed 500 ms pause so a notification dialog shown late would still be caught.
        waitFor(() -> false, 500);
        assertNull(shownDialogWith(R.string.access_notification_tips));
        assertFalse(FirmwareUpgradeActivity.forceUpgrade);

        ((AlertDialog) tip).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The OK button must start FirmwareUpgradeActivity; nextScreen passes over permission
        // requests started in the meantime.
        Intent next = nextScreen(1000);
        assertEquals(FirmwareUpgradeActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void aForcedUpgradeShowsTheTipAndTheNextStartOpensTheUpgradeScreen() throws Exception {
        logIn();
        rig.server.setFirmware(MODEL_NUMBER, "1.4.0", FIRMWARE_URL, "", true);
        connect();
        startMain(fromSplash());

        awaitDialog(R.string.firmware_old_tip, 5000);
        assertTrue(waitFor(() -> FirmwareUpgradeActivity.forceUpgrade, 3000));

        // A fresh SplashScreenActivity while forceUpgrade is still set plays the part of the next
        // app start.
        Robolectric.buildActivity(SplashScreenActivity.class, new Intent(app(), SplashScreenActivity.class)).setup();
        Intent next = nextScreen(5000);
        assertEquals(FirmwareUpgradeActivity.class.getName(), next.getComponent().getClassName());
        FirmwareUpgradeActivity screen = Robolectric.buildActivity(FirmwareUpgradeActivity.class, next).setup().get();
        assertEquals(app().getString(R.string.firmware_upgrade_forced),
                ((TextView) screen.findViewById(R.id.tv_firmware_state)).getText().toString());
    }

    @Test
    public void aNewerFirmwareInTheModelsDownloadVersionsAlsoBadgesTheTab() throws Exception {
        logIn();
        rig.server.setFirmware(MODEL_NUMBER, "1.3.0", FIRMWARE_URL, "", false);
        rig.server.setFirmware(DeviceModel.NOW2.getModel(), "1.5.0", FIRMWARE_URL, "", false);
        connect();
        MainActivity main = startMain(fromSplash());

        assertTrue(waitFor(() -> deviceTabIcon(main) == R.drawable.icon_now_new_version, 5000));
        assertTrue(BleDeviceManager.getInstance().hasNewFirmware());
        awaitDialog(R.string.access_notification_tips, 5000);
    }

    @Test
    public void theSynchronizingCheckerHandsOnAQqHealthStartAndTheChecksGoOn() throws Exception {
        logIn();
        List<Object> posted = new ArrayList<>();
        // Anonymous subscriber collecting posted events; unregistered in finally so it never
        // outlives the test.
        Object listener = new Object() {
            @Subscribe
            public void onQqHealthLogin(QqHealthLoginEvent event) {
                posted.add(event);
            }
        };
        EventBus.getInstance().register(listener);
        try {
            startMain(fromSplash().putExtra("FROM", "qqhealth"));
            awaitDialog(R.string.access_notification_tips, 5000);
            assertTrue(posted.isEmpty());
            assertNull(rig.server.getLastFirmwareQuery());

            connect();
            startMain(fromSplash().putExtra("FROM", "qqhealth"));
            assertTrue(waitFor(() -> posted.size() == 1, 5000));
            assertNotNull(rig.server.getLastFirmwareQuery());
        } finally {
            EventBus.getInstance().unregister(listener);
        }
    }
}
