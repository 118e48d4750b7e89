package com.yf.smart.weloopx;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.yf.smart.weloopx.core.model.UserManager;
import com.yf.smart.weloopx.core.model.device.BleDeviceManager;
import com.yf.smart.weloopx.core.model.device.BtDeviceState;
import com.yf.smart.weloopx.core.model.device.WatchLink;
import com.yf.smart.weloopx.core.model.net.http.ServerUrls;
import com.yf.smart.weloopx.module.base.sync.LoginEventBus;
import com.yf.smart.weloopx.module.base.sync.SyncListener;
import com.yf.standin.server.StandInServer;
import com.yf.standin.watch.StandInWatch;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part for tests and the start driver: the stand-in server on the app's configured
 * port, waiting for the app's background work, and reading what a screen shows.
 */
public final class AppHost {

    /** The manifest's server_base_url names this port; -Dstandin.port runs the server elsewhere. */
    public static final int SERVER_PORT = Integer.getInteger("standin.port", 18080);

    /** A crash on another thread; the app's crash reporter would end the whole run, so the next wait fails with it. */
    private static volatile Throwable crash;

    static {
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
            System.err.println("[uncaught] on " + thread.getName());
            e.printStackTrace();
            crash = e;
        });
    }

    private AppHost() {
    }

    public static StandInServer startServer() throws Exception {
        StandInServer server = new StandInServer();
        server.start(SERVER_PORT);
        if (SERVER_PORT != 18080) {
            ServerUrls.getInstance().setBaseUrl("http://127.0.0.1:" + SERVER_PORT);
        }
        return server;
    }

    private static final List<ActivityController<?>> launched = new ArrayList<>();

    /** Starts an activity as the system would; closeAll() destroys it after the test. */
    public static <T extends Activity> T launch(Class<T> cls, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        launched.add(controller);
        return controller.get();
    }

    public static void closeAll() {
        for (ActivityController<?> controller : launched) {
            try {
                controller.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already finished and destroyed by the app
            }
        }
        launched.clear();
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper until cond holds (background threads and the server work meanwhile). */
    public static boolean waitFor(BooleanSupplier cond, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            Throwable seen = crash;
            if (seen != null) {
                crash = null;
                throw new AssertionError("crash on another thread", seen);
            }
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean()) {
                return true;
            }
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return cond.getAsBoolean();
    }

    /** The next activity the app started, waiting up to timeoutMs for it. */
    public static Intent nextStarted(long timeoutMs) throws InterruptedException {
        Intent[] found = new Intent[1];
        waitFor(() -> (found[0] = shadowOf(app()).getNextStartedActivity()) != null, timeoutMs);
        return found[0];
    }

    public static List<String> visibleTexts(Activity activity) {
        return visibleTexts(activity.getWindow().getDecorView());
    }

    public static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    /** A showing dialog with text, of an activity that the test started (not one left over from another test). */
    public static Dialog shownDialogWith(List<ActivityController<?>> started, String text) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            Context owner = dialog.getContext();
            while (owner instanceof ContextWrapper && !(owner instanceof Activity)) {
                owner = ((ContextWrapper) owner).getBaseContext();
            }
            boolean ours = false;
            for (ActivityController<?> controller : started) {
                ours |= controller.get() == owner;
            }
            if (ours && dialog.isShowing() && visibleTexts(dialog.getWindow().getDecorView()).contains(text)) {
                return dialog;
            }
        }
        return null;
    }

    public static Dialog awaitDialog(List<ActivityController<?>> started, String text, long timeoutMs) throws InterruptedException {
        Dialog[] found = new Dialog[1];
        waitFor(() -> (found[0] = shownDialogWith(started, text)) != null, timeoutMs);
        assertNotNull("no dialog showing " + text, found[0]);
        return found[0];
    }

    /** Connects the stand-in watch through the app, as a bound watch, and waits for its protocol. */
    public static void connectWatch(StandInWatch watch) throws InterruptedException {
        BleDeviceManager.getInstance().connect(watch.getAddress(), watch.getName());
        assertTrue(waitFor(() -> BleDeviceManager.getInstance().getDeviceState() == BtDeviceState.protocolInstalled, 10000));
    }

    /** A test's stand-in server: started before each test; after it the user is logged out and the server stopped. */
    public static class ServerRig extends ExternalResource {
        public StandInServer server;

        @Override
        protected void before() throws Throwable {
            server = startServer();
        }

        @Override
        protected void after() {
            UserManager.getInstance().logout();
            server.stop();
        }
    }

    /** A test's server and connected stand-in watch: set up before each test, taken down after it. */
    public static class WatchRig extends ServerRig {
        public StandInWatch watch;

        @Override
        protected void before() throws Throwable {
            super.before();
            watch = StandInWatch.attach();
            connectWatch(watch);
        }

        @Override
        protected void after() {
            releaseWatch(watch);
            super.after();
        }
    }

    /** Asks the app to sync a day, as its screens do, and returns the sync's result code. */
    public static int syncDay(String date) throws InterruptedException {
        int[] result = {-1};
        LoginEventBus.getInstance().requestSync(date, new SyncListener() {
            @Override
            public void onProgress(int resultType, int progress, int maxNumber) {
            }

            @Override
            public void onResult(int resultType, int errorCode) {
                result[0] = errorCode;
            }
        });
        assertTrue(waitFor(() -> result[0] != -1, 20000));
        return result[0];
    }

    /** Ends the link, forgets the bound watch and takes the stand-in away. */
    public static void releaseWatch(StandInWatch watch) {
        WatchLink.getInstance().disconnect();
        BleDeviceManager.getInstance().unbindDevice();
        watch.detach();
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    /** A GSM SMS-DELIVER PDU in UCS-2. */
    public static byte[] pdu(String from, String body) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0x00);
        out.write(0x04);
        out.write(from.length());
        out.write(0x81);
        String digits = from.length() % 2 == 1 ? from + "F" : from;
        for (int i = 0; i < digits.length(); i += 2) {
            out.write(Character.digit(digits.charAt(i + 1), 16) << 4 | Character.digit(digits.charAt(i), 16));
        }
        out.write(0x00);
        out.write(0x08);
        byte[] time = {0x52, 0x10, 0x71, 0x21, 0x43, 0x65, 0x00};
        out.write(time, 0, time.length);
        byte[] text = body.getBytes(StandardCharsets.UTF_16BE);
        out.write(text.length);
        out.write(text, 0, text.length);
        return out.toByteArray();
    }
}
