package com.yf.smart.weloopx.phone;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.os.Process;
import android.service.notification.StatusBarNotification;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;

import com.yf.gattlib.notification.NLService;
import com.yf.smart.weloopx.AppHost;
import com.yf.smart.weloopx.app.broadcast.AppBroadcastReceiver;
import com.yf.smart.weloopx.core.model.device.BleDeviceManager;
import com.yf.smart.weloopx.core.model.device.BtDeviceState;
import com.yf.smart.weloopx.core.model.device.WatchLink;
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
import java.util.Arrays;

import static com.yf.smart.weloopx.AppHost.app;
import static com.yf.smart.weloopx.AppHost.waitFor;
import static com.yf.smart.weloopx.phone.PhoneToWatchTest.callState;
import static com.yf.smart.weloopx.AppHost.pdu;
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
        BleDeviceManager.getInstance().connect(watch.getAddress(), watch.getName());
        assertTrue(waitFor(() -> BleDeviceManager.getInstance().getDeviceState() == BtDeviceState.protocolInstalled, 10000));
    }

    @After
    public void tearDown() {
        service.destroy();
        WatchLink.getInstance().disconnect();
        BleDeviceManager.getInstance().unbindDevice();
        watch.detach();
        server.stop();
    }

    /** The watch's n-th notification as [type, title, content]. */
    private String[] received(int n) throws InterruptedException {
        assertTrue(waitFor(() -> watch.getNotifications().size() > n, 3000));
        byte[] p = watch.getNotifications().get(n);
        int titleLength = p[1] & 0xff;
        return new String[]{String.valueOf(p[0]), new String(p, 2, titleLength, StandardCharsets.UTF_8),
                new String(p, 2 + titleLength, p.length - 2 - titleLength, StandardCharsets.UTF_8)};
    }

    @Test
    public void notificationSmsAndCallReachTheWatch() throws Exception {
        NLService listener = Robolectric.buildService(NLService.class).create().get();
        Notification n = new Notification.Builder(app(), "c").setContentTitle("Alice").setContentText("on my way").build();
        listener.onNotificationPosted(new StatusBarNotification("com.tencent.mm", "com.tencent.mm", 3, null,
                Process.myUid(), 0, n, Process.myUserHandle(), null, System.currentTimeMillis()));
        assertEquals(Arrays.asList("0", "Alice", "on my way"), Arrays.asList(received(0)));

        app().sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new Object[]{pdu("10086", "Balance 12.50")}).putExtra("format", "3gpp"));
        assertEquals(Arrays.asList("4", "10086", "Balance 12.50"), Arrays.asList(received(1)));

        callState(TelephonyManager.CALL_STATE_RINGING, "02087654321");
        assertEquals(Arrays.asList(String.valueOf(AppBroadcastReceiver.TYPE_RINGING), "02087654321", "02087654321"),
                Arrays.asList(received(2)));
        watch.send(new byte[]{0x02, 0x00, 0x00});
        assertEquals("the watch asks for the number", "02087654321", received(3)[2]);
        callState(TelephonyManager.CALL_STATE_IDLE, "02087654321");
        assertEquals(String.valueOf(AppBroadcastReceiver.TYPE_MISSED), received(4)[0]);
    }

    @Test
    public void musicInfoGoesToTheWatchAndItsControlsToThePlayer() throws Exception {
        app().sendBroadcast(new Intent("com.android.music.metachanged")
                .putExtra("artist", "Faye Wong").putExtra("album", "Fable").putExtra("track", "Red Bean"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        String[] info = received(0);
        assertEquals(String.valueOf(BleDeviceManager.TYPE_MUSIC_INFO), info[0]);
        assertEquals("Red Bean", info[1]);
        assertEquals("Faye Wong\nFable\n0", info[2]);

        watch.send(new byte[]{0x00, 0x00, 0x00});
        assertEquals("the watch asks for the track", "Red Bean", received(1)[1]);

        AudioManager audio = (AudioManager) app().getSystemService(Context.AUDIO_SERVICE);
        watch.send(new byte[]{0x00, 0x00, 0x03});
        assertTrue(waitFor(() -> shadowOf(audio).getDispatchedMediaKeyEvents().size() == 2, 3000));
        assertEquals(KeyEvent.KEYCODE_MEDIA_PREVIOUS, shadowOf(audio).getDispatchedMediaKeyEvents().get(0).getKeyCode());
    }
}
