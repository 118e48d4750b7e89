/*
 * Tests the paths that forward phone events to the watch through a MainService created before and
 * destroyed after each test: posted notifications, incoming SMS, call states, music broadcasts and
 * controls, and a third-party query for the bound device. Results are caught in two ways. A
 * receiver registered on BroadcastManager for MessageBroadcaster.ACTION_RESULT collects each
 * NotificationMessage into sent, and some tests also set NLService's message sink to collect
 * message types. A Contacts provider resolves one number to a name. idle() runs the main looper so
 * queued broadcasts and handlers finish before assertions, and callState is also used by
 * CallFirewallTest.
 */
package com.yf.smart.weloopx.phone;

import static com.yf.smart.weloopx.AppHost.pdu;
import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;
import android.provider.ContactsContract;
import android.service.notification.StatusBarNotification;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;

import com.yf.gattlib.core.BroadcastManager;
import com.yf.gattlib.notification.MessageBroadcaster;
import com.yf.gattlib.notification.NLService;
import com.yf.gattlib.notification.NotificationMessage;
import com.yf.gattlib.notification.SmsReceiver;
import com.yf.lib.bluetooth.model.value.MusicAction;
import com.yf.smart.weloopx.AppHost;
import com.yf.smart.weloopx.app.broadcast.AppBroadcastReceiver;
import com.yf.smart.weloopx.core.model.device.BleDeviceManager;
import com.yf.smart.weloopx.core.model.storage.db.dao.kv.SimpleStorage;
import com.yf.smart.weloopx.module.base.service.MainService;
import com.yf.smart.weloopx.module.base.service.music.CompositeMusicExtractor;
import com.yf.smart.weloopx.module.base.service.music.MusicControl;
import com.yf.smart.weloopx.module.base.service.music.MusicExtractor;
import com.yf.smart.weloopx.module.base.service.music.MusicInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.yf.smart.weloopx.AppHost.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PhoneToWatchTest {

    @Rule
    public final AppHost.ServerRig rig = new AppHost.ServerRig();
    private ServiceController<MainService> service;
    /**
     * Filled in arrival order, so the call test can pick a given call's message by its index.
     */
    private final List<NotificationMessage> sent = new ArrayList<>();
    private final BroadcastReceiver results = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Each result broadcast carries its NotificationMessage as a parcelable extra.
            sent.add(intent.getParcelableExtra(MessageBroadcaster.EXTRA_NOTIFICATION));
        }
    };

    /** The phone's address book: one contact. */
    public static class Contacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME});
            // A phone lookup appends the number as the last path segment of the query URI.
            if ("13900001111".equals(uri.getLastPathSegment())) {
                cursor.addRow(new Object[]{"Mum"});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void setUp() throws Exception {
        // Registered before the service is created, so every name lookup the service makes reaches
        // it.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        // Registered before the service starts, so no result broadcast is missed.
        BroadcastManager.getInstance().registerReceiver(results, new IntentFilter(MessageBroadcaster.ACTION_RESULT));
        service = Robolectric.buildService(MainService.class).create();
    }

    @After
    public void tearDown() {
        // The service is destroyed before the receiver is removed, so results sent during shutdown
        // still arrive.
        service.destroy();
        BroadcastManager.getInstance().unregisterReceiver(results);
    }

    private static void idle() {
        // Runs every task due now on the main looper, which delivers broadcasts sent from the
        // test.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void mainServiceHostsTheStubsWhileItLives() {
        // Both receivers must be registered while the service lives and removed once it is
        // destroyed.
        assertTrue(registered(AppBroadcastReceiver.class));
        assertTrue(registered(SmsReceiver.class));
        service.destroy();
        assertFalse(registered(AppBroadcastReceiver.class));
        assertFalse(registered(SmsReceiver.class));
        // A new service is created so tearDown has a live service to destroy.
        service = Robolectric.buildService(MainService.class).create();
    }

    private static boolean registered(Class<?> type) {
        // Scans the receivers Robolectric records as registered on the application.
        for (ShadowApplication.Wrapper w : shadowOf(app()).getRegisteredReceivers()) {
            if (type.isInstance(w.broadcastReceiver)) {
                return true;
            }
        }
        return false;
    }

    private static void post(String pkg, String title, String text) {
        // Each post uses a new listener and hands it the notification directly.
        NLService listener = Robolectric.buildService(NLService.class).create().get();
        Notification n = new Notification.Builder(app(), "c").setContentTitle(title).setContentText(text).build();
        listener.onNotificationPosted(new StatusBarNotification(pkg, pkg, 7, null, Process.myUid(), 0, n,
                Process.myUserHandle(), null, System.currentTimeMillis()));
        // Idling lets the result broadcast reach the receiver before the caller asserts.
        idle();
    }

    @Test
    public void postedNotificationPassesTheFiltersOnce() throws InterruptedException {
        post("com.tencent.mm", "Alice", "dinner at 8?");
        assertEquals(1, sent.size());
        assertEquals("Alice", sent.get(0).title);
        assertEquals("dinner at 8?", sent.get(0).content);
        assertEquals("com.tencent.mm", sent.get(0).packageName);

        post("com.tencent.mm", "Alice", "dinner at 8?");
        // A duplicate inside the 10 s window is dropped; the test then sleeps 10.05 s of real time
        // to land just past it.
        assertEquals("a repeat within 10 s is dropped", 1, sent.size());
        Thread.sleep(10_050);
        post("com.tencent.mm", "Alice", "dinner at 8?");
        assertEquals("a repeat after 10 s passes", 2, sent.size());
    }

    @Test
    public void ignoredPackagesAndBlockedKeywordsAreNotSent() {
        // A game package, the system UI, and a QQ text carrying a blocked keyword must all be
        // dropped, while a plain QQ text passes.
        post("com.example.game", "Level up", "you won");
        post("com.android.systemui", "USB", "charging");
        post("com.tencent.mobileqq", "QQ", "正在下载 update");
        assertTrue(sent.isEmpty());
        post("com.tencent.mobileqq", "QQ", "see you");
        assertEquals(1, sent.size());
    }

    @Test
    public void incomingSmsIsMergedNamedAndSent() {
        // Three parts from one sender, the last repeated, must become one message titled with the
        // contact's name and reading "Come home for dinner", with the repeated part dropped.
        Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new Object[]{pdu("13900001111", "Come home "), pdu("13900001111", "for dinner"),
                        pdu("13900001111", "for dinner")})
                .putExtra("format", "3gpp");
        app().sendBroadcast(sms);
        idle();
        assertEquals(1, sent.size());
        assertEquals("Mum", sent.get(0).title);
        assertEquals("Come home for dinner", sent.get(0).content);

        // A sender with no contact entry is titled with the number itself.
        app().sendBroadcast(new Intent(sms).putExtra("pdus", new Object[]{pdu("10086", "Your code 4321")}));
        idle();
        assertEquals("10086", sent.get(1).title);
    }

    static void callState(int state, String number) {
        // The state is set before broadcasting, so a receiver that reads the current call state
        // sees the new one.
        shadowOf((TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE)).setCallState(state, number);
        app().sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra("incoming_number", number));
        idle();
    }

    @Test
    public void callsReachTheWatchAsRingingAnsweredEndedAndMissed() throws Exception {
        List<Byte> types = new ArrayList<>();
        NLService.setMessageSink((message, flag) -> types.add(message.type));
        // An answered call from a contact gives ringing, answered and ended, and the first result
        // carries the contact's name as title and the number as content.
        callState(TelephonyManager.CALL_STATE_RINGING, "13900001111");
        callState(TelephonyManager.CALL_STATE_OFFHOOK, "13900001111");
        callState(TelephonyManager.CALL_STATE_IDLE, "13900001111");
        assertEquals(Arrays.asList(AppBroadcastReceiver.TYPE_RINGING, AppBroadcastReceiver.TYPE_ANSWERED,
                AppBroadcastReceiver.TYPE_ENDED), types);
        assertEquals("Mum", sent.get(0).title);
        assertEquals("13900001111", sent.get(0).content);

        types.clear();
        // For a number not in the contacts, ringing is sent only after a lookup, hence the wait;
        // going idle without answering must give missed.
        callState(TelephonyManager.CALL_STATE_RINGING, "02012345678");
        assertTrue("after the number lookup", AppHost.waitFor(() -> types.size() == 1, 5000));
        callState(TelephonyManager.CALL_STATE_IDLE, "02012345678");
        assertEquals(Arrays.asList(AppBroadcastReceiver.TYPE_RINGING, AppBroadcastReceiver.TYPE_MISSED), types);
        // Index 3 is this call's ringing result, after the three results of the first call.
        assertEquals("02012345678", sent.get(3).title);

        types.clear();
        // An outgoing call announced by NEW_OUTGOING_CALL, then off-hook and idle with no number,
        // must send only ended, with the dialled number as content at index 5.
        app().sendBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, "13900002222"));
        callState(TelephonyManager.CALL_STATE_OFFHOOK, null);
        callState(TelephonyManager.CALL_STATE_IDLE, null);
        assertEquals("an outgoing call ends on the watch", Arrays.asList(AppBroadcastReceiver.TYPE_ENDED), types);
        assertEquals("13900002222", sent.get(5).content);
    }

    @Test
    public void musicBroadcastIsNotKeptWithoutAWatchAndItsControlsReachThePlayer() {
        Intent meta = new Intent("com.android.music.metachanged")
                .putExtra("artist", "Faye Wong").putExtra("album", "Fable").putExtra("track", "Red Bean");
        app().sendBroadcast(meta);
        // idleFor advances the looper clock by one second, so tasks delayed up to then also run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // No watch with music control is set up, so nothing may be stored under "MusicInfo".
        assertNull("no music info for a watch without music control", new SimpleStorage(app()).getString("MusicInfo"));

        AudioManager audio = (AudioManager) app().getSystemService(Context.AUDIO_SERVICE);
        // The assertions expect four dispatched media key events for these two actions, the first
        // being next and the last play/pause.
        MusicControl.onMusicAction(app(), MusicAction.next);
        MusicControl.onMusicAction(app(), MusicAction.playOrPause);
        List<KeyEvent> keys = shadowOf(audio).getDispatchedMediaKeyEvents();
        assertEquals(4, keys.size());
        assertEquals(KeyEvent.KEYCODE_MEDIA_NEXT, keys.get(0).getKeyCode());
        assertEquals(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, keys.get(3).getKeyCode());
    }

    @Test
    public void aPlayerWithoutExtrasGivesAnUnknownTrack() {
        // An intent with no extras must give the UNKNOWN track.
        MusicInfo unknown = new CompositeMusicExtractor().extract(new Intent("com.android.music.metachanged"));
        assertEquals(MusicExtractor.UNKNOWN, unknown.mTrack);
    }

    @Test
    public void thirdPartyQueryGetsTheBoundWatch() {
        // Binding a device gives the query something to report; it is unbound at the end of the
        // test.
        BleDeviceManager.getInstance().bindDevice("C1:D2:E3:F4:A5:B6", "WeLoop Now3 A5B6");
        Intent request = new Intent("com.yf.weloop.action.REQUEST_CURRENT_BT_DEVICE").putExtra("extra_request_package", "com.example.tool");
        app().sendBroadcast(request);
        idle();
        // Without the permission, none of the recorded broadcasts may be the response.
        for (Intent i : shadowOf(app()).getBroadcastIntents()) {
            assertFalse("no answer to a caller without the permission", "com.yf.weloop.action.RESPONSE_CURRENT_BT_DEVICE".equals(i.getAction()));
        }
        // Once the permission is granted, the same request must be answered.
        shadowOf(app()).grantPermissions("com.yf.weloop.permission.CURRENT_BT_DEVICE");
        app().sendBroadcast(request);
        idle();
        Intent answer = null;
        // The loop keeps the last matching response.
        for (Intent i : shadowOf(app()).getBroadcastIntents()) {
            if ("com.yf.weloop.action.RESPONSE_CURRENT_BT_DEVICE".equals(i.getAction())) {
                answer = i;
            }
        }
        // The answer is addressed to the requesting package and carries the bound device's name
        // and address.
        assertEquals("com.example.tool", answer.getPackage());
        assertEquals("WeLoop Now3 A5B6", answer.getStringExtra("extra_device_name"));
        assertEquals("C1:D2:E3:F4:A5:B6", answer.getStringExtra("extra_device_address"));
        BleDeviceManager.getInstance().unbindDevice();
    }
}
