/*
 * Robolectric tests of the main screen: its tabs, the chain of start checks it runs after opening
 * (register date, error-exit tip, app and firmware updates, font restore, notification access),
 * and its reactions to bus events, location changes and files opened with the app. Each test
 * stores a logged-in user directly through logIn and opens the main screen with the extras the
 * splash screen sends. Every activity controller built through track is kept in the started list,
 * so shownDialogWith and awaitDialog search their windows and tearDown closes them. Several tests
 * wait for the notification access tip as a sign that the earlier checks have run. Singletons such
 * as the device manager, the version checker and the preferences outlive a test, so tests and
 * tearDown reset the state they change.
 */
package com.yf.smart.weloopx.main;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.yf.gattlib.app.GattApp;
import com.yf.gattlib.core.AppCache;
import com.yf.gattlib.core.BroadcastManager;
import com.yf.gattlib.core.EventListener;
import com.yf.gattlib.notification.NLService;
import com.yf.gattlib.storage.PreferenceStore;
import com.yf.lib.bus.EventBus;
import com.yf.lib.squareup.otto.Subscribe;
import com.yf.lib.util.AppInfoUtils;
import com.yf.smart.weloopx.AppHost;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.app.entry.CityChangeTipActivity;
import com.yf.smart.weloopx.app.entry.MainActivity;
import com.yf.smart.weloopx.app.entry.SplashScreenActivity;
import com.yf.smart.weloopx.app.version.AppVersionChecker;
import com.yf.smart.weloopx.core.model.AppSettingsModel;
import com.yf.smart.weloopx.core.model.CityManager;
import com.yf.smart.weloopx.core.model.UserManager;
import com.yf.smart.weloopx.core.model.device.BleDeviceManager;
import com.yf.smart.weloopx.core.model.device.BtDeviceState;
import com.yf.smart.weloopx.core.model.device.WatchLink;
import com.yf.smart.weloopx.core.model.entity.UserAccountEntity;
import com.yf.smart.weloopx.core.model.entity.UserReaderEntity;
import com.yf.smart.weloopx.event.FirmwareUpgradeEvent;
import com.yf.smart.weloopx.event.MainTabSelectEvent;
import com.yf.smart.weloopx.event.QueryVersionEvent;
import com.yf.smart.weloopx.event.third.QqHealthOutOfDateRemindEvent;
import com.yf.smart.weloopx.module.device.activity.ProblemDiagnosisActivity;
import com.yf.smart.weloopx.module.device.ui.DeviceStateHelper;
import com.yf.smart.weloopx.module.goal.fragment.GoalFragment;
import com.yf.smart.weloopx.module.login.activity.RegisterAccountInfoActivity;
import com.yf.smart.weloopx.module.personal.fragment.PersonalFragment;
import com.yf.smart.weloopx.module.sport.fragment.SportFragment;
import com.yf.standin.watch.ShadowWatchGatt;
import com.yf.standin.watch.StandInWatch;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static com.yf.smart.weloopx.AppHost.app;
import static com.yf.smart.weloopx.AppHost.nextStarted;
import static com.yf.smart.weloopx.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * Action of the system screen that lists notification listeners; the main screen opens it from
     * the notification access tip.
     */
    private static final String LISTENER_SETTINGS = "android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS";

    @Rule
    public final AppHost.ServerRig rig = new AppHost.ServerRig();
    /**
     * Controllers of every activity a test started, in start order; both the dialog lookups and
     * tearDown depend on it.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();

    /**
     * Resumed activities are taken through pause, stop and destroy in lifecycle order. The bound
     * watch and the version checker's pending value are process-wide, so they are cleared here to
     * keep them from reaching the next test's start checks.
     */
    @After
    public void tearDown() {
        for (ActivityController<?> controller : started) {
            controller.pause().stop().destroy();
        }
        BleDeviceManager.getInstance().unbindDevice();
        AppVersionChecker.getInstance().updateLiveData.setValue(null);
    }

    /**
     * Stores the user straight into UserManager instead of going through the login screen; the
     * token is the one the fake server returned when it created the account, so later server calls
     * are accepted.
     */
    private UserReaderEntity logIn() {
        UserReaderEntity user = new UserReaderEntity();
        user.setMobile("13800000001");
        user.setAccessToken(rig.server.createAccount("13800000001", "secret1"));
        UserManager.getInstance().saveUser(user);
        return user;
    }

    /** The Intent the splash sends. */
    private static Intent fromSplash() {
        Intent intent = new Intent(app(), MainActivity.class);
        intent.putExtra("FROM", "");
        intent.putExtra("LOGIN_SUCCESS", true);
        return intent;
    }

    /**
     * Going through track means tearDown closes this screen and the dialog lookups can see its
     * dialogs.
     */
    private MainActivity startMain(Intent intent) {
        return track(Robolectric.buildActivity(MainActivity.class, intent)).setup().get();
    }

    private <T extends Activity> ActivityController<T> track(ActivityController<T> controller) {
        started.add(controller);
        return controller;
    }

    private Dialog shownDialogWith(String text) {
        return AppHost.shownDialogWith(started, text);
    }

    private Dialog awaitDialog(String text, long timeoutMs) throws InterruptedException {
        return AppHost.awaitDialog(started, text, timeoutMs);
    }

    private static String text(int resId) {
        return app().getString(resId);
    }

    @Test
    public void mainOpensOnTabOneWithFourTabsAndATapOrRegistrationChangesThePage() throws Exception {
        logIn();
        List<MainTabSelectEvent> selected = new ArrayList<>();
        // An anonymous subscriber records each tab-select event; the finally block unregisters it,
        // since the bus outlives the test.
        Object listener = new Object() {
            @Subscribe
            public void onTab(MainTabSelectEvent event) {
                selected.add(event);
            }
        };
        EventBus.getInstance().register(listener);
        try {
            MainActivity main = startMain(fromSplash());
            TabLayout tabs = main.findViewById(R.id.tabLayout);
            ViewPager pager = main.findViewById(R.id.contentPanel);
            List<String> titles = new ArrayList<>();
            for (int i = 0; i < tabs.getTabCount(); i++) {
                titles.add(((TextView) tabs.getTabAt(i).getCustomView().findViewById(R.id.title)).getText().toString());
            }
            assertEquals(Arrays.asList("Daily", "Sport", "Device", "Me"), titles);
            // The screen opens on index 1, the sport page, not on the first tab.
            assertEquals(1, pager.getCurrentItem());
            assertEquals(1, main.getCurrentTab());
            assertTrue(main.getSupportFragmentManager().getFragments().get(0) instanceof SportFragment);

            ((View) tabs.getTabAt(3).getCustomView().getParent()).performClick();
            waitFor(() -> false, 200);
            assertEquals(3, pager.getCurrentItem());
            assertEquals(1, selected.size());
            Class<?>[] shown = {GoalFragment.class, SportFragment.class, DeviceStateHelper.class, PersonalFragment.class};
            // Each page index maps to its class in shown, for example index 2 to
            // DeviceStateHelper; switching without smooth scroll plus a 50 ms pause lets the
            // page's fragment be attached before the check.
            for (int i = 0; i < 4; i++) {
                pager.setCurrentItem(i, false);
                waitFor(() -> false, 50);
                assertTrue(main.getSupportFragmentManager().getFragments().stream().anyMatch(shown[i]::isInstance));
            }

            // Back on the main screen does not finish the activity.
            main.onBackPressed();
            assertFalse(main.isFinishing());

            // The register flag makes the screen open on index 2, the device page, instead of
            // index 1.
            Intent fromRegister = fromSplash().putExtra("key_from_register_account_info_activity", true);
            MainActivity afterRegister = startMain(fromRegister);
            waitFor(() -> false, 200);
            assertEquals(2, ((ViewPager) afterRegister.findViewById(R.id.contentPanel)).getCurrentItem());
        } finally {
            EventBus.getInstance().unregister(listener);
        }
    }

    @Test
    public void theDeviceTabSaysSoWhenItsScanFindsNoWatch() throws Exception {
        logIn();
        // Bluetooth must read as enabled or the scan button would not start a scan.
        shadowOf(android.bluetooth.BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        MainActivity main = startMain(fromSplash());
        ((ViewPager) main.findViewById(R.id.contentPanel)).setCurrentItem(2, false);
        waitFor(() -> false, 200);
        main.findViewById(R.id.btn_scan_watch).performClick();
        TextView scanState = main.findViewById(R.id.tv_scan_state);
        assertEquals(text(R.string.device_scan_running), scanState.getText().toString());
        // Advancing the main looper's clock by 10 s lets the scan's timeout run, and with no watch
        // around the state turns to "none found".
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(text(R.string.device_scan_none), scanState.getText().toString());
    }

    @Test
    public void startChecksFetchTheRegisterDateAndEndWithTheNotificationAccessTip() throws Exception {
        logIn();
        ResolveInfo settings = new ResolveInfo();
        settings.activityInfo = new ActivityInfo();
        settings.activityInfo.packageName = "com.android.settings";
        settings.activityInfo.name = "NotificationAccessSettings";
        // Registering a resolvable settings activity for the action makes the system screen appear
        // to exist, so the tip's confirm can open it.
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(new Intent(LISTENER_SETTINGS), settings);

        MainActivity main = startMain(fromSplash());
        Dialog tip = awaitDialog(text(R.string.access_notification_tips), 5000);
        // The start checks fetch the register date, which for an account created in this test is
        // today.
        assertEquals(LocalDate.now().toString(), UserManager.getInstance().getRegisterDate());

        tip.findViewById(R.id.rv_tv_sure).performClick();
        assertFalse(tip.isShowing());
        Intent opened = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(LISTENER_SETTINGS, opened.getAction());
        // Coming back from settings with RESULT_OK must not bring the tip back.
        shadowOf(main).receiveResult(opened, Activity.RESULT_OK, null);
        waitFor(() -> false, 200);
        assertNull(shownDialogWith(text(R.string.access_notification_tips)));
    }

    @Test
    public void errorExitTipOpensTheHelpPageAndTheChecksGoOn() throws Exception {
        logIn();
        PreferenceStore prefs = AppCache.getInstance().getPreferences();
        // A stored process id other than this process's id together with an unchanged version code
        // makes the start checks treat the last run as an error exit; the next test shows a
        // changed version code taking the other path.
        prefs.putInt("processId", 4321);
        prefs.putLong("lastAppVersionCode", AppInfoUtils.getVersionCode(app()));

        startMain(fromSplash());
        Dialog tip = awaitDialog(text(R.string.more_help), 2000);
        tip.findViewById(R.id.rv_tv_sure).performClick();
        Intent help = nextStarted(1000);
        assertEquals(Intent.ACTION_VIEW, help.getAction());
        // The tip's confirm opens the help page, whose query includes the phone model.
        assertEquals("/apphelp/recognition.html", help.getData().getPath());
        assertNotNull(help.getData().getQueryParameter("phoneModel"));
        // After the help page, the chain goes on to the notification access tip.
        awaitDialog(text(R.string.access_notification_tips), 5000);
    }

    @Test
    public void aNewAppVersionSinceTheLastRunRecordsItAndGoesOnWithoutTheTip() throws Exception {
        logIn();
        PreferenceStore prefs = AppCache.getInstance().getPreferences();
        prefs.putInt("processId", 4321);
        // A stored version code one above the current one counts as a version change, so no
        // error-exit tip is shown.
        prefs.putLong("lastAppVersionCode", AppInfoUtils.getVersionCode(app()) + 1);

        startMain(fromSplash());
        awaitDialog(text(R.string.access_notification_tips), 5000);
        assertNull(shownDialogWith(text(R.string.more_help)));
        // Both stored values are replaced with this run's version code and process id.
        assertEquals(AppInfoUtils.getVersionCode(app()), prefs.getLong("lastAppVersionCode", -1));
        assertEquals(android.os.Process.myPid(), prefs.getInt("processId", -1));
    }

    @Test
    public void anIncompleteProfileOpensRegisterAccountInfo() throws Exception {
        UserReaderEntity user = logIn();
        UserAccountEntity account = new UserAccountEntity();
        // A profile with only nickname and stature set counts as incomplete.
        account.setNickname("Lin");
        account.setStature(170);
        user.setUserEntity(account);
        UserManager.getInstance().saveUser(user);

        MainActivity main = startMain(fromSplash());
        Intent next = nextStarted(2000);
        // The first started intent may have no component, so the next one is read, and it must be
        // the register-info screen.
        if (next.getComponent() == null) {
            next = nextStarted(2000);
        }
        assertEquals(RegisterAccountInfoActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(main.isFinishing());
        assertEquals(text(R.string.user_info_is_not_complete), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void serverMaintenanceFromTheLoginShowsItsDialogAndStopsTheChecks() throws Exception {
        logIn();
        // A login result code of "2020" with a message makes the main screen show the maintenance
        // dialog with that message.
        Intent intent = fromSplash().putExtra("login_result", "2020").putExtra("login_msg", "Back at 10:00");
        startMain(intent);
        Dialog dialog = awaitDialog("Back at 10:00", 1000);
        assertTrue(AppHost.visibleTexts(dialog.getWindow().getDecorView()).contains(text(R.string.server_maintain)));
        dialog.findViewById(R.id.rv_tv_sure).performClick();
        assertFalse(dialog.isShowing());
        // One second after confirming, the register date is still empty, which shows the later
        // checks did not run.
        waitFor(() -> false, 1000);
        assertEquals("", UserManager.getInstance().getRegisterDate());
    }

    @Test
    public void withAnInstalledWatchTheFirmwareCheckerShowsItsDialog() throws Exception {
        logIn();
        // A bound watch in the protocol-installed state with an upgrade running makes the firmware
        // check show the upgrading dialog.
        BleDeviceManager.getInstance().bindDevice("C0:11:22:33:44:55", "WeLoop XH3 4455");
        BleDeviceManager.getInstance().setDeviceState(BtDeviceState.protocolInstalled);
        BleDeviceManager.getInstance().setUpgrading(true);
        startMain(fromSplash());
        awaitDialog(text(R.string.firmware_upgrading_dialog), 5000);
        // The firmware dialog stops the chain before the notification access tip.
        assertNull(shownDialogWith(text(R.string.access_notification_tips)));
        // Cleared here because the device manager outlives the test.
        BleDeviceManager.getInstance().setUpgrading(false);
    }

    @Test
    @Config(shadows = ShadowWatchGatt.class)
    public void aWatchWhoseFontsDifferGetsTheFontRestoreDialog() throws Exception {
        logIn();
        StandInWatch watch = StandInWatch.attach();
        watch.setFontAreas(new byte[2], new byte[2], null);
        BleDeviceManager.getInstance().connect(watch.getAddress(), watch.getName());
        try {
            assertTrue(waitFor(() -> AppSettingsModel.getInstance().isResourceUpdateNeeded(), 10000));
            startMain(fromSplash());
            awaitDialog(text(R.string.has_newer_tips), 5000);
        } finally {
            // The finally block writes back font areas that the wait below proves need no update,
            // reconnects so the app reads them again, then disconnects and detaches, leaving no
            // update flag for later tests.
            watch.setFontAreas(new byte[]{0x70, 0x29}, new byte[]{0x2C, 0x70}, null);
            WatchLink.getInstance().disconnect();
            BleDeviceManager.getInstance().connect(watch.getAddress(), watch.getName());
            assertTrue(waitFor(() -> !AppSettingsModel.getInstance().isResourceUpdateNeeded(), 10000));
            WatchLink.getInstance().disconnect();
            watch.detach();
        }
    }

    @Test
    public void aNewerAppVersionShowsTheUpdateDialogOnceAndIgnoringItIsRemembered() throws Exception {
        logIn();
        // A check date of 0 makes the version check due, so it asks the fake server on this start.
        GattApp.getInstance().getPreferences().put("AppVersionCheckDate", 0);
        rig.server.setAppVersion("5.5.0", "https://download.example/weloop-5.5.0.apk", "Faster sync");
        startMain(fromSplash());
        Dialog update = awaitDialog("发现新版本：5.5.0", 5000);
        assertTrue(AppHost.visibleTexts(update.getWindow().getDecorView()).contains("Faster sync"));
        // Cancelling the dialog records the shown version as ignored.
        update.findViewById(R.id.rv_tv_cancel).performClick();
        assertFalse(update.isShowing());

        // The next day: the check runs again and finds the same version.
        PreferenceStore prefs = GattApp.getInstance().getPreferences();
        // Resetting both dates and the checker's live value makes the next start check again as if
        // on a new day; the ignored version must still stay hidden.
        prefs.put("AppVersionCheckDate", 0);
        prefs.put("VersionShowedDate", 0);
        AppVersionChecker.getInstance().updateLiveData.setValue(null);
        MainActivity main = startMain(fromSplash());
        awaitDialog(text(R.string.access_notification_tips), 5000);
        assertNull(shownDialogWith("发现新版本：5.5.0"));

        // Another day, a newer version: shown, and its OK opens the download address.
        prefs.put("AppVersionCheckDate", 0);
        prefs.put("VersionShowedDate", 0);
        // Empty release notes: the asserts below show the dialog then shows the default update
        // text.
        rig.server.setAppVersion("5.6.1", "https://download.example/weloop-5.6.1.apk", "");
        // Called directly because the main screen from the previous step is already running.
        AppVersionChecker.getInstance().checkVersion();
        Dialog newer = awaitDialog("发现新版本：5.6.1", 5000);
        assertTrue(AppHost.visibleTexts(newer.getWindow().getDecorView()).contains(text(R.string.detect_app_version_update)));
        newer.findViewById(R.id.rv_tv_sure).performClick();
        // OK must open the download address of the newer version.
        Intent download = nextStarted(1000);
        assertEquals("https://download.example/weloop-5.6.1.apk", download.getDataString());
    }

    @Test
    public void theSameOrAnOlderAppVersionShowsNothing() throws Exception {
        logIn();
        // For each version the check is made due again and a new main screen started; the
        // notification tip plus a 300 ms pause gives the version answer time to arrive.
        for (String version : new String[]{"5.4.24", "5.3.9"}) {
            GattApp.getInstance().getPreferences().put("AppVersionCheckDate", 0);
            rig.server.setAppVersion(version, "https://download.example/weloop.apk", "Old");
            startMain(fromSplash());
            awaitDialog(text(R.string.access_notification_tips), 5000);
            waitFor(() -> false, 300);
            assertNull(shownDialogWith("Old"));
        }
    }

    @Test
    public void anEnabledAndRunningListenerShowsNoTipAndOneThatDoesNotAnswerGetsTheGuide() throws Exception {
        logIn();
        ComponentName nl = new ComponentName(app(), NLService.class);
        // Listing the app's listener as enabled and creating the service makes the access check
        // find it both enabled and running, so neither dialog appears within 3 s.
        Settings.Secure.putString(app().getContentResolver(), "enabled_notification_listeners", nl.flattenToString());
        NLService service = Robolectric.buildService(NLService.class).create().get();
        MainActivity main = startMain(fromSplash());
        waitFor(() -> false, 3000);
        assertNull(shownDialogWith(text(R.string.access_notification_tips)));
        assertNull(shownDialogWith(text(R.string.notification_push_invalid)));
        main.finish();

        // With the service destroyed, the second screen's check gets no answer from it; idling the
        // looper 20 s lets that check time out and show the guide.
        service.onDestroy();
        MainActivity second = startMain(fromSplash());
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        Dialog guide = awaitDialog(text(R.string.notification_push_invalid), 2000);
        guide.findViewById(R.id.rv_tv_sure).performClick();
        Intent next = shadowOf(second).getNextStartedActivity();
        assertEquals(ProblemDiagnosisActivity.class.getName(), next.getComponent().getClassName());
        // The guide's confirm opens problem diagnosis with KEY_SHOW_NOTIFICATION set to true.
        assertTrue(next.getBooleanExtra("KEY_SHOW_NOTIFICATION", false));
    }

    @Test
    @Config(shadows = ShadowWatchGatt.class)
    public void aFixInAnotherCityOpensTheTipWhoseConfirmSetsTheCityAndAsksTheWatch() throws Exception {
        logIn();
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ShadowLocationManager gps = shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE));
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The stored current city is the one the located city is compared against.
        CityManager.getInstance().setCurrentCity("Shanghai");
        startMain(fromSplash());
        StandInWatch standIn = StandInWatch.attach();
        Intent tipIntent;
        try {
            // The location client reports this city, and the app stores it with the trailing
            // suffix removed, as the wait below checks.
            LocationClient.setCity("Shanghai市");
            gps.simulateLocation(new Location(LocationManager.GPS_PROVIDER));
            AppHost.connectWatch(standIn);
            assertTrue(waitFor(() -> "Shanghai".equals(CityManager.getInstance().getLocationCity()), 5000));
            // A located city equal to the current one starts no screen.
            assertNull(nextStarted(500));
            LocationClient.setCity("Hangzhou市");
            // The refresh broadcast makes the app locate again, now in another city, which must
            // start the city change tip.
            app().sendBroadcast(new Intent("ACTION_REFRESH_LAST_LOCATION"));
            tipIntent = nextStarted(5000);
        } finally {
            // Reset in finally because the reported city and the attached watch are static state.
            LocationClient.setCity(null);
            AppHost.releaseWatch(standIn);
        }
        assertEquals(CityChangeTipActivity.class.getName(), tipIntent.getComponent().getClassName());
        assertEquals("Hangzhou", tipIntent.getStringExtra("city_name"));

        CityChangeTipActivity cancelled = Robolectric.buildActivity(CityChangeTipActivity.class, tipIntent).setup().get();
        // Cancel finishes the tip and keeps the old current city.
        cancelled.findViewById(R.id.rv_tv_cancel).performClick();
        assertTrue(cancelled.isFinishing());
        assertEquals("Shanghai", CityManager.getInstance().getCurrentCity());

        List<byte[]> sent = new ArrayList<>();
        // Records the first parameter of each broadcast on the "battery" channel, the bytes sent
        // toward the watch; it is unregistered in finally.
        EventListener watch = (event, param) -> sent.add((byte[]) param[0]);
        BroadcastManager.getInstance().register("battery", watch);
        try {
            CityChangeTipActivity tip = Robolectric.buildActivity(CityChangeTipActivity.class, tipIntent).setup().get();
            assertEquals(app().getString(R.string.change_current_city_tips, "Hangzhou", "Hangzhou"),
                    ((TextView) tip.findViewById(R.id.rv_tv_msg)).getText().toString());
            tip.findViewById(R.id.rv_tv_sure).performClick();
            assertTrue(tip.isFinishing());
            assertEquals("Hangzhou", CityManager.getInstance().getCurrentCity());
            assertEquals(1, sent.size());
            // Confirm sets the new city and sends exactly one message with these three bytes.
            assertTrue(Arrays.equals(new byte[]{5, 5, 0}, sent.get(0)));
        } finally {
            BroadcastManager.getInstance().unregister("battery", watch);
        }
    }

    @Test
    public void busEventsReachMainTheFirmwareBadgeTheUpdatePromptAndTheQqReminder() throws Exception {
        logIn();
        BleDeviceManager.getInstance().bindDevice("C0:11:22:33:44:55", "WeLoop XH3 4455");
        BleDeviceManager.getInstance().setDeviceState(BtDeviceState.protocolInstalled);
        MainActivity main = startMain(fromSplash());
        ImageView deviceIcon = ((TabLayout) main.findViewById(R.id.tabLayout)).getTabAt(2).getCustomView().findViewById(R.id.icon);
        // let the start checks' own firmware answer land first, so it can't overwrite the events' icon
        waitFor(() -> false, 1500);

        // Each firmware event swaps the device tab's icon, checked through the resource id the
        // drawable was created from.
        EventBus.getInstance().post(new FirmwareUpgradeEvent(true));
        waitFor(() -> false, 100);
        assertEquals(R.drawable.icon_watch_new_version, shadowOf(deviceIcon.getDrawable()).getCreatedFromResId());
        EventBus.getInstance().post(new FirmwareUpgradeEvent(false));
        waitFor(() -> false, 100);
        assertEquals(R.drawable.icon_watch_normal, shadowOf(deviceIcon.getDrawable()).getCreatedFromResId());

        // A version query event shows the update prompt, which closes on OK.
        EventBus.getInstance().post(new QueryVersionEvent());
        Dialog prompt = awaitDialog(text(R.string.detect_app_version_update), 1000);
        prompt.findViewById(R.id.rv_tv_sure).performClick();
        assertFalse(prompt.isShowing());

        EventBus.getInstance().post(new QqHealthOutOfDateRemindEvent());
        awaitDialog(text(R.string.qq_health_out_date_dialog), 1000);
    }

    /**
     * Writes content into a cache file of that name, replacing any file already there, and returns
     * it.
     */
    private static File file(String name, byte[] content) throws Exception {
        File f = new File(app().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(content);
        }
        return f;
    }

    /**
     * Builds in memory a zip with one entry of that name and content.
     */
    private static byte[] zip(String entry, byte[] content) throws Exception {
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry(entry));
            zip.write(content);
            zip.closeEntry();
        }
        return bytes.toByteArray();
    }

    private static void awaitToast(String text) throws InterruptedException {
        // Polls for up to 3 s until the latest toast shows this text; the failure message names
        // the text that never appeared.
        assertTrue("no toast " + text, waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()), 3000));
    }

    @Test
    public void aWatchFaceFileOpenedWithTheAppIsParsedAndBadFilesGetTheirToasts() throws Exception {
        logIn();
        shadowOf(app()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE");
        Uri notZip = Uri.fromFile(file("face.txt", "plain text".getBytes()));
        // The VIEW intent makes the splash screen pass the file's URI on to the main screen as its
        // data.
        Intent view = new Intent(Intent.ACTION_VIEW, notZip, app(), SplashScreenActivity.class);
        Robolectric.buildActivity(SplashScreenActivity.class, view).setup();
        Intent toMain = nextStarted(5000);
        assertEquals(notZip, toMain.getData());
        ActivityController<MainActivity> controller = track(Robolectric.buildActivity(MainActivity.class, toMain)).setup();
        // A file that is not a zip fails with the invalid watch face toast.
        awaitToast(text(R.string.invalid_watch_face));

        Uri noFace = Uri.fromFile(file("readme.zip", zip("readme.txt", "hello".getBytes())));
        // newIntent hands the URI to the same main screen instance; a zip without the face entry
        // gets the magic mismatch toast.
        controller.newIntent(fromSplash().setData(noFace));
        awaitToast(text(R.string.magic_miss_match));

        // A zip with the face entry passes the checks, and with no watch bound in this test the
        // main screen asks to connect a device.
        Uri face = Uri.fromFile(file("face.zip", zip("face/face.bin", new byte[]{1, 2, 3, 4})));
        controller.newIntent(fromSplash().setData(face));
        awaitToast(text(R.string.make_sure_connect_device));
    }
}
