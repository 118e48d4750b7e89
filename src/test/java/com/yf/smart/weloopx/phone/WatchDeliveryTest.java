/*
 * Checks what reaches a connected watch from the phone: notification payloads for a ringing call
 * and for a music app's track change, and the watch's messages in the other direction. setUp
 * starts a StandInServer, attaches a StandInWatch, creates MainService and only then connects the
 * watch. tearDown undoes these steps in reverse order. The received helper waits for the watch's
 * n-th notification and splits its bytes into type, title and content strings, which most
 * assertions below compare against.
 */
package com.yf.smart.weloopx.phone;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;

import com.yf.smart.weloopx.AppHost;
import com.yf.smart.weloopx.app.broadcast.AppBroadcastReceiver;
import com.yf.smart.weloopx.core.model.device.BleDeviceManager;
import com.yf.smart.weloopx.module.base.service.MainService;
import com.yf.standin.server.StandInServer;
import com.yf.standin.watch.ShadowWatchGatt;
import com.yf.standin.watch.StandInWatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.time.Duration;

import static com.yf.smart.weloopx.AppHost.app;
import static com.yf.smart.weloopx.AppHost.waitFor;
import static com.yf.smart.weloopx.phone.PhoneToWatchTest.callState;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowWatchGatt.class)
public class WatchDeliveryTest {

    private StandInServer server;
    private StandInWatch watch;
    private ServiceController<MainService> service;

    @Before
    public void setUp() throws Exception {
        server = AppHost.startServer();
        watch = StandInWatch.attach();
        service = Robolectric.buildService(MainService.class).create();
        AppHost.connectWatch(watch);
    }

    @After
    public void tearDown() {
        service.destroy();
        AppHost.releaseWatch(watch);
        server.stop();
    }

    /** The watch's n-th notification as [type, title, content]. */
    private String[] received(int n) throws InterruptedException {
        // Polls for up to three seconds until more than n notifications exist, so index n is
        // present. Earlier notifications stay in the list, so callers count them in arrival order.
        assertTrue(waitFor(() -> watch.getNotifications().size() > n, 3000));
        byte[] p = watch.getNotifications().get(n);
        // The second byte is the title length, read as unsigned: a byte of 0xC8 gives 200 here,
        // where the signed value would be -56. The content is every byte after the title.
        int titleLength = p[1] & 0xff;
        return new String[]{String.valueOf(p[0]), new String(p, 2, titleLength, StandardCharsets.UTF_8),
                new String(p, 2 + titleLength, p.length - 2 - titleLength, StandardCharsets.UTF_8)};
    }

    @Test
    public void theWatchAsksForTheRingingCallersNumber() throws Exception {
        // Ringing first produces notification 0 of the ringing type. The three-byte message then
        // sent from the watch must cause notification 1, whose content is the caller's number.
        callState(TelephonyManager.CALL_STATE_RINGING, "02087654321");
        assertEquals(String.valueOf(AppBroadcastReceiver.TYPE_RINGING), received(0)[0]);
        watch.send(new byte[]{0x02, 0x00, 0x00});
        assertEquals("02087654321", received(1)[2]);
        // Returns the shared call state to idle once the checks have passed.
        callState(TelephonyManager.CALL_STATE_IDLE, "02087654321");
    }

    @Test
    public void kugouMusicInfoGoesToTheWatchAndItsControlsToThePlayer() throws Exception {
        app().sendBroadcast(new Intent("com.kugou.android.music.metachanged")
                .putExtra("artist", "Jay").putExtra("track", "Fantasy").putExtra("display", "Simple Love"));
        // Runs the main looper's pending work, up to one second ahead, so the broadcast is handled
        // before the watch is polled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        String[] info = received(0);
        assertEquals(String.valueOf(BleDeviceManager.TYPE_MUSIC_INFO), info[0]);
        assertEquals("Simple Love", info[1]);
        // The content joins the artist extra, the track extra and a trailing 0 with newlines,
        // while the title comes from the display extra.
        assertEquals("Jay\nFantasy\n0", info[2]);

        // The assertion message treats this watch message as a request for the track. The answer
        // arrives as notification 1 and repeats the display title.
        watch.send(new byte[]{0x00, 0x00, 0x00});
        assertEquals("the watch asks for the track", "Simple Love", received(1)[1]);

        AudioManager audio = (AudioManager) app().getSystemService(Context.AUDIO_SERVICE);
        watch.send(new byte[]{0x00, 0x00, 0x03});
        // This control message must lead to two dispatched media key events; only the first one's
        // key code, previous track, is checked.
        assertTrue(waitFor(() -> shadowOf(audio).getDispatchedMediaKeyEvents().size() == 2, 3000));
        assertEquals(KeyEvent.KEYCODE_MEDIA_PREVIOUS, shadowOf(audio).getDispatchedMediaKeyEvents().get(0).getKeyCode());
    }
}
