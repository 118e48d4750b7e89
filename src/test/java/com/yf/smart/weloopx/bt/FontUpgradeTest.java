/*
 * Runs FontUpgradeTransaction against a StandInWatch whose font areas are set per test. It then
 * checks the callback events, the last progress and the writes the watch logged as
 * area@offset+length. Areas are seeded random bytes ending with a two-byte signature, so equal
 * seeds and signatures give equal areas. areaWithChecksums also patches blocks to match the
 * transaction's own checksum tables. upgrade() turns each callback into a string in a shared list,
 * and each test enqueues one or two transactions and waits for a particular event.
 */
package com.yf.smart.weloopx.bt;

import com.yf.lib.bluetooth.api.ResultCode;
import com.yf.lib.bluetooth.api.request.Request;
import com.yf.lib.bluetooth.b.b.transaction.FontUpgradeTransaction;
import com.yf.lib.bluetooth.core.protocol.callback.UpgradeCallback;
import com.yf.lib.bluetooth.device.callback.PacketUtils;
import com.yf.smart.weloopx.core.model.device.BleDeviceManager;
import com.yf.smart.weloopx.AppHost;
import com.yf.standin.watch.ShadowWatchGatt;
import com.yf.standin.watch.StandInWatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

import static com.yf.smart.weloopx.AppHost.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The font check (A5 0x41) and the upgrade of the area whose signature differs. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowWatchGatt.class)
public class FontUpgradeTest {

    private StandInWatch watch;
    /**
     * A CopyOnWriteArrayList, because callbacks can add events while the test thread polls, prints
     * and clears the list.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    private final int[] progress = new int[2];

    @Before
    public void setUp() throws Exception {
        watch = StandInWatch.attach();
        AppHost.connectWatch(watch);
    }

    @After
    public void tearDown() {
        AppHost.releaseWatch(watch);
    }

    /** An area of random bytes that ends with its signature (little-endian). */
    private static byte[] area(int length, int signature, long seed) {
        byte[] a = new byte[length];
        new Random(seed).nextBytes(a);
        // Little-endian: 10608 is 0x2970, so the last two bytes become 0x70, then 0x29.
        a[length - 2] = (byte) signature;
        a[length - 1] = (byte) (signature >> 8);
        return a;
    }

    /** An area of random bytes whose 16384-byte blocks have the transaction's expected checksums (two bytes set per block). */
    private static byte[] areaWithChecksums(int length, int signature, String checksumsField) throws Exception {
        // The expected checksums are a private static int array of the transaction, read by
        // reflection. There is one entry per 16384-byte block, and the array's length sets how
        // many blocks are patched.
        Field field = FontUpgradeTransaction.class.getDeclaredField(checksumsField);
        field.setAccessible(true);
        int[] checksums = (int[]) field.get(null);
        byte[] a = area(length, signature, 7);
        for (int i = 0; i < checksums.length; i++) {
            int from = i * 16384;
            int end = Math.min(length, from + 16384);
            // Two free bytes are patched per block: the last two, or in the final block the two
            // just before the signature, so the signature stays. For 243648 bytes the fifteenth
            // block starts at 229376 and its free bytes sit at 243644.
            int free = end == length ? end - 4 : end - 2;
            // CRC of the block up to the free bytes. It is used as the seed, so each try only
            // recomputes the tail.
            int seed = PacketUtils.crc16WithSeed(a, from, free - from, 0xffff) & 0xffff;
            // Tries values for the two free bytes until the CRC over the free bytes and anything
            // after them equals the expected checksum. In the final block that tail includes the
            // signature. The expected value is narrowed to a 16-bit short for the comparison.
            for (int v = 0; PacketUtils.crc16WithSeed(a, free, end - free, seed) != (short) checksums[i]; v++) {
                a[free] = (byte) v;
                a[free + 1] = (byte) (v >> 8);
            }
        }
        return a;
    }

    private FontUpgradeTransaction upgrade(Request request) {
        return new FontUpgradeTransaction(request, new UpgradeCallback() {
            public void onError(ResultCode code) { events.add("error " + code); }
            public void onComplete(int code) { events.add("complete " + code); }
            public void onUpgradeStart() { events.add("start"); }
            public void onProgress(int total, int current) { progress[0] = total; progress[1] = current; }
        });
    }

    @Test
    public void aCurrentFontIsLeftAlone() throws Exception {
        byte[] font = area(243648, 10608, 1);
        byte[] index = area(41804, 28716, 2);
        watch.setFontAreas(font, index, null);
        assertTrue(BleDeviceManager.getInstance().enqueueTransaction(upgrade(new Request().setAreas(font, index, null))));
        assertTrue(waitFor(() -> !events.isEmpty(), 5000));
        // Areas that already match end with complete code 1 and no write.
        assertEquals("[complete 1]", events.toString());
        assertEquals(0, watch.getFontWrites().size());
    }

    @Test
    public void anOldIndexAreaIsReplacedWithProgress() throws Exception {
        byte[] font = area(243648, 10608, 1);
        byte[] index = area(41804, 28716, 2);
        watch.setFontAreas(font, area(41804, 28700, 3), null);
        assertTrue(BleDeviceManager.getInstance().enqueueTransaction(upgrade(new Request().setAreas(font, index, null))));
        assertTrue(waitFor(() -> events.contains("complete 0"), 30000));
        assertEquals("[start, complete 0]", events.toString());
        // Only the index signature differs (28700 held, 28716 requested), so the index alone is
        // written, whole. The progress total 285452 is the font and index lengths, 243648 + 41804.
        assertEquals("[1@0+41804]", watch.getFontWrites().toString());
        assertArrayEquals(index, watch.getFontArea(1));
        assertEquals(285452, progress[0]);
        assertTrue(progress[1] > 0);
    }

    @Test
    public void aFontTableThatKeepsDifferingEndsWithAnErrorAfterTwentyRounds() throws Exception {
        byte[] index = area(41804, 28716, 2);
        watch.setFontAreas(area(243648, 10601, 5), index, null);
        assertTrue(BleDeviceManager.getInstance().enqueueTransaction(upgrade(new Request().setAreas(area(243648, 10600, 4), index, null))));
        assertTrue(waitFor(() -> events.contains("error errorUnknown"), 30000));
        // With the font signatures differing (10601 held, 10600 requested), the transaction ends
        // with errorUnknown after exactly 20 writes.
        assertEquals(20, watch.getFontWrites().size());
    }

    @Test
    public void checksumsThatAllMatchUnderAnOldSignatureEndWithAnError() throws Exception {
        // Both font areas match the checksum table but carry different signatures, 10608 requested
        // against 10601 held. The transaction errors without writing. The third area repeats this
        // with 13299 against 13290.
        byte[] font = areaWithChecksums(243648, 10608, "fontCrcs");
        byte[] index = area(41804, 28716, 2);
        watch.setFontAreas(areaWithChecksums(243648, 10601, "fontCrcs"), index, null);
        assertTrue(BleDeviceManager.getInstance().enqueueTransaction(upgrade(new Request().setAreas(font, index, null))));
        assertTrue("first area", waitFor(() -> events.contains("error errorUnknown"), 30000));

        events.clear();
        watch.setFontAreas(font, index, areaWithChecksums(461824, 13290, "gbkBinCrcs"));
        assertTrue(BleDeviceManager.getInstance().enqueueTransaction(upgrade(new Request().setAreas(font, index, areaWithChecksums(461824, 13299, "gbkBinCrcs")))));
        assertTrue("third area", waitFor(() -> events.contains("error errorUnknown"), 30000));
        assertEquals(0, watch.getFontWrites().size());
    }

    @Test
    public void aBlankThirdAreaIsWrittenBlockByBlock() throws Exception {
        byte[] font = area(243648, 10608, 1);
        byte[] index = area(41804, 28716, 2);
        byte[] gbk = areaWithChecksums(461824, 13299, "gbkBinCrcs");
        watch.setFontAreas(font, index, area(461824, 0, 3));
        assertTrue(BleDeviceManager.getInstance().enqueueTransaction(upgrade(new Request().setAreas(font, index, gbk))));
        assertTrue(waitFor(() -> events.contains("complete 0"), 60000));
        // 461824 bytes make 29 blocks of 16384, the last only 3072 bytes long, and each block is
        // written once.
        assertEquals(29, watch.getFontWrites().size());
        assertArrayEquals(gbk, watch.getFontArea(2));

        events.clear();
        watch.setFontAreas(font, index, area(461824, 0, 3));
        assertTrue(BleDeviceManager.getInstance().enqueueTransaction(upgrade(new Request().setAreas(font, index, area(461824, 13299, 4)))));
        assertTrue("a block that keeps differing", waitFor(() -> events.contains("error errorUnknown"), 30000));
        // Random bytes do not match the checksum table, so this run adds 21 writes before ending
        // with errorUnknown.
        assertEquals(29 + 21, watch.getFontWrites().size());
    }
}
