/*
 * Tests the harassing-call firewall built around HarassModel. Versioned lists are downloaded from
 * rig.server into table_crank_call_list. When a number from a switched-on type rings, the call is
 * ended through TelecomManager, which the EndedCalls shadow counts, and the call is recorded as
 * spam. Unknown numbers are looked up on the server, and tagged ones are uploaded.
 * PhoneLocationDao turns numbers into locations. Calls are simulated with
 * PhoneToWatchTest.callState against a MainService created in each call test, and messages meant
 * for the watch are caught through NLService.setMessageSink.
 */
package com.yf.smart.weloopx.phone;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;

import com.yf.gattlib.notification.NLService;
import com.yf.smart.weloopx.AppHost;
import com.yf.smart.weloopx.app.broadcast.AppBroadcastReceiver;
import com.yf.smart.weloopx.core.model.HarassModel;
import com.yf.smart.weloopx.core.model.UserManager;
import com.yf.smart.weloopx.core.model.entity.UserReaderEntity;
import com.yf.smart.weloopx.core.model.entity.firewall.IncomingCallRecordEntity;
import com.yf.smart.weloopx.core.model.entity.firewall.IncomingCrankCallEntity;
import com.yf.smart.weloopx.core.model.storage.db.dao.CrankCallDao;
import com.yf.smart.weloopx.core.model.storage.db.helper.DbUri;
import com.yf.smart.weloopx.core.model.storage.db.location.PhoneLocationDao;
import com.yf.smart.weloopx.module.base.service.MainService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTelecomManager;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static com.yf.smart.weloopx.AppHost.app;
import static com.yf.smart.weloopx.AppHost.waitFor;
import static com.yf.smart.weloopx.phone.PhoneToWatchTest.callState;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CallFirewallTest {

    @Rule
    public final AppHost.ServerRig rig = new AppHost.ServerRig();

    /**
     * Creates an account on the server and stores only its mobile and token; tests that reach the
     * server call this first, while the ringing test does not.
     */
    private void logIn() {
        UserReaderEntity user = new UserReaderEntity();
        user.setMobile("13800000002");
        user.setAccessToken(rig.server.createAccount("13800000002", "secret2"));
        UserManager.getInstance().saveUser(user);
    }

    /**
     * Reads, through the app's content resolver, the numbers of rows with crank_call_from = 2,
     * which this test treats as downloaded; sorting by number keeps list comparisons stable.
     */
    private static List<String> downloadedNumbers() {
        List<String> numbers = new ArrayList<>();
        try (Cursor c = app().getContentResolver().query(DbUri.getTableUri("table_crank_call_list"),
                new String[]{"crank_call_phone_num"}, "crank_call_from = 2", null, "crank_call_phone_num")) {
            while (c.moveToNext()) {
                numbers.add(c.getString(0));
            }
        }
        return numbers;
    }

    /**
     * Builds an entry with the given number, type and source, a fixed tag and the current time;
     * the tests pass types 0 to 3 and sources 0 or 1.
     */
    private static IncomingCrankCallEntity crank(String number, int type, int from) {
        IncomingCrankCallEntity e = new IncomingCrankCallEntity();
        e.setNumber(number);
        e.setType(type);
        e.setFrom(from);
        e.setTag("骚扰电话");
        e.setDate(System.currentTimeMillis());
        return e;
    }

    /**
     * Wraps entries in the {"dataList":[...]} shape the rig serves, so list("{...}") yields the
     * bytes of {"dataList":[{...}]}.
     */
    private static byte[] list(String entries) {
        return ("{\"dataList\":[" + entries + "]}").getBytes(StandardCharsets.UTF_8);
    }

    @Test
    public void newerHarassListReplacesTheDownloadedRowsOnly() throws Exception {
        logIn();
        HarassModel firewall = HarassModel.getInstance();
        // A locally saved number with source 0, which must survive both downloads and stay first
        // in getCrankCalls.
        firewall.saveCrankCall(crank("13500000000", 1, 0));
        // Version 1 carries two entries; the second one's tag must be stored as type 2.
        rig.server.setHarassList(1, "harass_1.json", list("{\"number\":\"4000001111\",\"tag\":\"骚扰电话\",\"name\":\"A\"},"
                + "{\"number\":\"4000002222\",\"tag\":\"诈骗电话\"}"));
        firewall.download();
        // The download runs asynchronously, so the table is polled until both rows arrive.
        assertTrue(waitFor(() -> downloadedNumbers().size() == 2, 5000));
        assertEquals(2, firewall.findCrankCall("4000002222").getType());

        // Version 2 must replace the version 1 rows, with its tag stored as type 3, while the
        // local entry is kept.
        rig.server.setHarassList(2, "harass_2.json", list("{\"number\":\"4000003333\",\"tag\":\"广告推销\"}"));
        firewall.download();
        assertTrue(waitFor(() -> downloadedNumbers().equals(Collections.singletonList("4000003333")), 5000));
        assertEquals(3, firewall.findCrankCall("4000003333").getType());
        assertEquals("13500000000", firewall.getCrankCalls().get(0).getNumber());

        // A new file under the same version number must not be fetched; the always-false wait
        // simply pauses 1.5 s so a wrongly started download would have time to land.
        rig.server.setHarassList(2, "harass_2b.json", list("{\"number\":\"4000005555\",\"tag\":\"中介\"}"));
        firewall.download();
        waitFor(() -> false, 1500);
        assertEquals("same version is not fetched again", Collections.singletonList("4000003333"), downloadedNumbers());
    }

    /** Counts the calls the app ends through the platform's TelecomManager. */
    @Implements(TelecomManager.class)
    public static class EndedCalls extends ShadowTelecomManager {
        /**
         * Static so the tests can reset and read it; each test that installs the shadow sets it to
         * zero first.
         */
        static int ended;

        @Implementation
        @Override
        public boolean endCall() {
            // Counts the request and reports success without ending anything.
            ended++;
            return true;
        }
    }

    @Test
    @Config(shadows = EndedCalls.class)
    public void ringingCrankCallOfABlockedTypeIsEndedAndRecorded() {
        EndedCalls.ended = 0;
        HarassModel firewall = HarassModel.getInstance();
        firewall.saveCrankCall(crank("4000002222", 2, 0));
        firewall.saveCrankCall(crank("4000003333", 3, 0));
        firewall.saveCrankCall(crank("4000000000", 0, 0));
        // With this switch setting, the test expects type 2 numbers to be ended, type 3 numbers to
        // ring through, and type 0 to be untouched.
        firewall.updateSwitch(3, 0);
        ServiceController<MainService> service = Robolectric.buildService(MainService.class).create();
        List<Byte> toWatch = new ArrayList<>();
        // The sink collects the message type of each message the service would send to the watch.
        NLService.setMessageSink((message, flag) -> toWatch.add(message.type));

        callState(TelephonyManager.CALL_STATE_RINGING, "4000002222");
        callState(TelephonyManager.CALL_STATE_IDLE, "4000002222");
        // A blocked call must reach no watch message, be ended once, and become a spam record with
        // sign state 1 and type 2.
        assertTrue("a blocked call is not shown on the watch", toWatch.isEmpty());
        assertEquals(1, EndedCalls.ended);
        IncomingCallRecordEntity blocked = firewall.getSpamRecords().get(0);
        assertEquals("4000002222", blocked.getNumber());
        assertEquals(1, blocked.getSignState());
        assertEquals(2, blocked.getSignType());

        // An allowed type 3 call rings on the watch and, once answered, is recorded as an incoming
        // call with sign state 0, type 3 and connected state 1.
        callState(TelephonyManager.CALL_STATE_RINGING, "4000003333");
        callState(TelephonyManager.CALL_STATE_OFFHOOK, "4000003333");
        callState(TelephonyManager.CALL_STATE_IDLE, "4000003333");
        assertEquals(AppBroadcastReceiver.TYPE_RINGING, (byte) toWatch.get(0));
        IncomingCallRecordEntity allowed = firewall.getIncomingRecords().get(0);
        assertEquals("4000003333", allowed.getNumber());
        assertEquals(0, allowed.getSignState());
        assertEquals(3, allowed.getSignType());
        assertEquals(1, allowed.getConnectedState());

        // Cleared so the next assertion sees only the type 0 call.
        toWatch.clear();
        callState(TelephonyManager.CALL_STATE_RINGING, "4000000000");
        assertEquals("type 0 has no switch", Collections.singletonList(AppBroadcastReceiver.TYPE_RINGING), toWatch);
        callState(TelephonyManager.CALL_STATE_IDLE, "4000000000");
        // Still 1, so the type 0 call was not ended.
        assertEquals(1, EndedCalls.ended);
        service.destroy();
    }

    @Test
    @Config(shadows = EndedCalls.class)
    public void anUnknownNumberIsLookedUpATaggedOneIsEndedAndUploadedAnUntaggedOneRings() throws Exception {
        logIn();
        // The number has no local entry and is tagged only on the server, so the ringing call must
        // trigger a lookup.
        rig.server.setNumberTag("4000008888", "诈骗电话");
        EndedCalls.ended = 0;
        ServiceController<MainService> service = Robolectric.buildService(MainService.class).create();
        // A copy-on-write list, because messages may be added here while waitFor is polling the
        // list.
        List<Byte> toWatch = new CopyOnWriteArrayList<>();
        NLService.setMessageSink((message, flag) -> toWatch.add(message.type));

        callState(TelephonyManager.CALL_STATE_RINGING, "4000008888");
        // The call is ended only after the lookup returns, hence the poll.
        assertTrue(waitFor(() -> EndedCalls.ended == 1, 5000));
        callState(TelephonyManager.CALL_STATE_IDLE, "4000008888");
        // The lookup result must be kept locally with type 2.
        assertEquals(2, HarassModel.getInstance().findCrankCall("4000008888").getType());
        assertTrue(waitFor(() -> rig.server.getUploadedCrankCalls().containsKey("4000008888"), 5000));
        // After the upload reaches the server, nothing may remain in the DAO's uploadable list.
        assertTrue(waitFor(() -> new CrankCallDao(app()).getUploadableCrankCalls().isEmpty(), 5000));

        // An unknown number without a server tag must ring on the watch and, left unanswered, end
        // as missed, with no further call ended.
        callState(TelephonyManager.CALL_STATE_RINGING, "4000009999");
        assertTrue(waitFor(() -> !toWatch.isEmpty(), 5000));
        callState(TelephonyManager.CALL_STATE_IDLE, "4000009999");
        assertEquals(Arrays.asList(AppBroadcastReceiver.TYPE_RINGING, AppBroadcastReceiver.TYPE_MISSED), toWatch);
        assertEquals(1, EndedCalls.ended);
        service.destroy();
    }

    @Test
    public void pendingLookedUpCrankCallsAreUploadedOnce() throws Exception {
        logIn();
        HarassModel firewall = HarassModel.getInstance();
        // A recent entry with source 1, the only one that must be uploaded.
        firewall.saveCrankCall(crank("4000004444", 1, 1));
        IncomingCrankCallEntity old = crank("4000006666", 1, 1);
        // Eight days back (8 × 24 × 3600 × 1000 ms); this older entry must not be uploaded.
        old.setDate(System.currentTimeMillis() - 8L * 24 * 3600 * 1000);
        firewall.saveCrankCall(old);
        // Source 0 entries must not be uploaded either.
        firewall.saveCrankCall(crank("4000007777", 1, 0));
        firewall.uploadCrankCallRecords2();
        CrankCallDao dao = new CrankCallDao(app());
        assertTrue(waitFor(() -> dao.getUploadableCrankCalls().isEmpty(), 5000));
        // Only the recent source 1 entry, with its tag, may reach the server.
        assertEquals(Collections.singletonMap("4000004444", "骚扰电话"), rig.server.getUploadedCrankCalls());
    }

    @Test
    public void phoneLocationComesFromTheNumberDatabase() {
        // An in-memory database (create(null)) holding the two tables the DAO reads, each with one
        // row.
        SQLiteDatabase db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE call_location(phone_num TEXT, province TEXT, city TEXT)");
        db.execSQL("CREATE TABLE tel_location(phone_num TEXT, province TEXT, city TEXT)");
        db.execSQL("INSERT INTO call_location VALUES('1380013', '广东', '深圳')");
        db.execSQL("INSERT INTO tel_location VALUES('0755', '广东省', '深圳市')");
        PhoneLocationDao dao = new PhoneLocationDao(db);
        // Spaces are ignored and the seven-digit prefix 1380013 matches the row, giving province
        // and city joined by one space.
        assertEquals("广东 深圳", dao.getLocation("138 0013 8000"));
        // A mobile number with no matching row and a five-digit number give different results, as
        // asserted.
        assertEquals(" ", dao.getLocation("13900000000"));
        assertEquals("", dao.getLocation("12345"));
        // Among the candidates, "0755" matches the tel_location row, and the result is asserted in
        // the same short form as the mobile lookup.
        assertEquals("广东 深圳", dao.getLocationOfPhones(new String[]{"0755", "755"}));
        db.close();
    }
}
