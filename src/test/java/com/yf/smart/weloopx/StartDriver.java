/*
 * Drives the app's real start-up under Robolectric as a single test. start() can store a logged-in
 * user created on the local server and attach a watch with preset records. run() then launches the
 * launcher intent and follows each started activity, letting the app's background work run between
 * screens. show() prints each screen, saves it as a PNG and keeps it in lastShown; the watch path
 * uses it to tap through binding on the main screen before running the launcher again. The test
 * passes when the last screen is login without an account, or main with one.
 */
package com.yf.smart.weloopx;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.ListView;

import com.yf.smart.weloopx.app.entry.MainActivity;
import com.yf.smart.weloopx.app.entry.SplashScreenActivity;
import com.yf.smart.weloopx.core.model.UserManager;
import com.yf.smart.weloopx.core.model.device.BleDeviceManager;
import com.yf.smart.weloopx.core.model.device.BtDeviceState;
import com.yf.smart.weloopx.core.model.entity.UserReaderEntity;
import com.yf.smart.weloopx.module.login.activity.LoginActivity;
import com.yf.standin.server.StandInServer;
import com.yf.standin.watch.ActivityRecords;
import com.yf.standin.watch.ShadowWatchGatt;
import com.yf.standin.watch.StandInWatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;

/**
 * The start command: launches the launcher activity as the system would, follows each screen the
 * app starts, prints its class and texts and saves a PNG of it under target/screens. Given
 * -Dstart.account and -Dstart.password it starts logged in to that account; with -Dstart.watch=true
 * the stand-in watch, holding a day of activity, is near the phone: the driver binds it by tapping
 * through the main screen's device tab, then opens the app again so that it syncs.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowWatchGatt.class)
public class StartDriver {

    /**
     * Created per test in setUp; createAccount and getUserId use it to give the stored user a
     * token this server accepts.
     */
    private StandInServer server;
    private StandInWatch watch;
    /**
     * Static so that the static run() and show() can hand the last screen back to start(), which
     * casts it to MainActivity after the first run.
     */
    private static Activity lastShown;

    @Before
    public void setUp() throws Exception {
        server = AppHost.startServer();
    }

    /**
     * The watch is released first, while the app's link is still up; then activities are
     * destroyed, the saved user is cleared and the server is stopped.
     */
    @After
    public void tearDown() {
        if (watch != null) {
            AppHost.releaseWatch(watch);
        }
        AppHost.closeAll();
        UserManager.getInstance().logout();
        server.stop();
    }

    @Test
    public void start() throws Exception {
        // Empty when the property is unset, which leaves no saved user and makes login the
        // expected final screen.
        String account = System.getProperty("start.account", "");
        if (!account.isEmpty()) {
            UserReaderEntity user = new UserReaderEntity();
            user.setMobile(account);
            user.setAccessToken(server.createAccount(account, System.getProperty("start.password", "secret1")));
            user.setUserId(server.getUserId(account));
            UserManager.getInstance().saveUser(user);
        }
        // Attached before the first launch, so the watch is already discoverable when the app
        // scans.
        if (Boolean.getBoolean("start.watch")) {
            attachWatch();
        }
        Intent launcher = new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(AppHost.app(), SplashScreenActivity.class);
        List<String> screens = run(launcher);
        if (watch != null) {
            bindOnTheDeviceTab((MainActivity) lastShown);
            // The second launch opens the app again with the watch bound, so it syncs before
            // reaching main.
            screens = run(launcher);
        }
        String expected = account.isEmpty() ? LoginActivity.class.getName() : MainActivity.class.getName();
        // Only the last screen is checked; earlier screens such as the splash are only printed and
        // saved.
        assertEquals(expected, screens.get(screens.size() - 1));
    }

    /** The stand-in watch near the phone, with the last ten hours of activity. */
    private void attachWatch() {
        watch = StandInWatch.attach();
        // Times are relative to now: records begin 10 hours ago on a whole minute, the noon block
        // starts 4 hours later, and the run starts 8 hours later and lasts 30 minutes.
        Calendar start = Calendar.getInstance();
        start.add(Calendar.HOUR_OF_DAY, -10);
        start.set(Calendar.SECOND, 0);
        start.set(Calendar.MILLISECOND, 0);
        Calendar noon = (Calendar) start.clone();
        noon.add(Calendar.HOUR_OF_DAY, 4);
        Calendar run = (Calendar) start.clone();
        run.add(Calendar.HOUR_OF_DAY, 8);
        Calendar runEnd = (Calendar) run.clone();
        runEnd.add(Calendar.MINUTE, 30);
        watch.addActivity(new ActivityRecords()
                .steps(start, minutes(60, 80))
                .heartRates(start, 240, 72, 75, 80, 78, 76, 74, 73, 75, 77, 79, 81, 76, 74, 72, 71)
                .steps(noon, minutes(20, 60))
                .steps(run, minutes(30, 150))
                .heartRates(run, 240, 120, 135, 142, 148, 150, 151, 149, 147)
                .sport(4, run, runEnd));
        // The totals match the step blocks above: 60 minutes at 80, 20 at 60 and 30 at 150 give
        // 4,800 + 1,200 + 4,500 = 10,500 steps.
        int steps = 60 * 80 + 20 * 60 + 30 * 150;
        watch.setTotals(steps, steps * 70, steps * 40, 110);
    }

    /** Taps the device tab, its "look for watches" button and the stand-in watch in its list. */
    private void bindOnTheDeviceTab(MainActivity main) throws Exception {
        TabLayout tabs = main.findViewById(R.id.tabLayout);
        ((View) tabs.getTabAt(2).getCustomView().getParent()).performClick();
        // With a condition that never holds, waitFor just runs the main looper for the full 500
        // ms, so the tab and the scan can settle.
        AppHost.waitFor(() -> false, 500);
        main.findViewById(R.id.btn_scan_watch).performClick();
        AppHost.waitFor(() -> false, 500);
        show(main, "device-tab-scan");
        ListView list = main.findViewById(R.id.lv_watches);
        // Clicks each list row whose item equals the watch's name; if none matches, nothing is
        // tapped and the wait below simply times out.
        for (int i = 0; i < list.getCount(); i++) {
            if (watch.getName().equals(list.getItemAtPosition(i))) {
                list.performItemClick(list.getChildAt(i), i, list.getItemIdAtPosition(i));
            }
        }
        // The result is not asserted here; the printed state shows whether binding reached the
        // protocol stage.
        AppHost.waitFor(() -> BleDeviceManager.getInstance().getDeviceState() == BtDeviceState.protocolInstalled, 10000);
        AppHost.waitFor(() -> false, 500);
        System.out.println("[watch] " + watch.getName() + " at " + watch.getAddress() + ": "
                + BleDeviceManager.getInstance().getDeviceState());
        show(main, "device-tab");
    }

    /**
     * One count per minute, all the same value; for example, minutes(3, 80) gives {80, 80, 80}.
     */
    private static int[] minutes(int count, int stepsPerMinute) {
        int[] a = new int[count];
        Arrays.fill(a, stepsPerMinute);
        return a;
    }

    /** Runs the screens from intent on, as long as each starts another; returns their classes. */
    static List<String> run(Intent intent) throws Exception {
        List<String> screens = new ArrayList<>();
        // Stops after 8 screens, so screens that keep starting each other cannot loop forever; it
        // also stops when no further activity starts within the wait.
        while (intent != null && screens.size() < 8) {
            // An intent without a component names no activity class to launch here; it is logged,
            // and the driver waits one second for the app's next start.
            if (intent.getComponent() == null) {
                System.out.println("[outside] " + intent);
                intent = AppHost.nextStarted(1000);
                continue;
            }
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            Activity activity = AppHost.launch(cls, intent);
            // Lets the screen's start-up work run for 1.5 seconds before it is captured.
            AppHost.waitFor(() -> false, 1500);
            // The screen's position prefixes the file name, as in "0-SplashScreenActivity", so the
            // PNGs sort in launch order.
            show(activity, screens.size() + "-" + cls.getSimpleName());
            screens.add(cls.getName());
            intent = AppHost.nextStarted(5000);
        }
        return screens;
    }

    private static void show(Activity activity, String name) throws Exception {
        lastShown = activity;
        System.out.println("[screen " + name + "] " + activity.getClass().getName()
                + " texts=" + AppHost.visibleTexts(activity));
        View root = activity.getWindow().getDecorView();
        // A decor view that has not been laid out has no size to draw, so only its texts are
        // printed.
        if (root.getWidth() == 0 || root.getHeight() == 0) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File(System.getProperty("screens.dir", "target/screens"));
        dir.mkdirs();
        File file = new File(dir, name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("[screen " + name + "] saved " + file);
    }
}
