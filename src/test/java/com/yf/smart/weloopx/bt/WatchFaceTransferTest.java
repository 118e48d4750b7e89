package com.yf.smart.weloopx.bt;

import com.yf.lib.bluetooth.b.b.transaction.GetDialPlateInfoTransaction;
import com.yf.lib.bluetooth.transfer.dial.chunk.ChunkedDialData;
import com.yf.lib.bluetooth.transfer.dial.chunk.SendDialTransaction;
import com.yf.smart.weloopx.AppHost;
import com.yf.smart.weloopx.core.model.device.BleDeviceManager;
import com.yf.standin.watch.ShadowWatchGatt;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static com.yf.smart.weloopx.AppHost.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowWatchGatt.class)
public class WatchFaceTransferTest {

    @Rule
    public final AppHost.WatchRig rig = new AppHost.WatchRig();
    /**
     * A copy-on-write list lets waitFor and toString read the list while transaction callbacks are
     * still appending to it.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();


    private final SendDialTransaction.TransactionListener listener = new SendDialTransaction.TransactionListener() {
        public void onPrepare() { events.add("prepare"); }
        // Progress is recorded as "progress/total", so the event list shows where each block
        // boundary fell.
        public void onProgress(int total, int progress, int curMode) { events.add(progress + "/" + total); }
        public void onAbort() { events.add("abort"); }
        public void onComplete() { events.add("complete"); }
        public void onInterrupt() { events.add("interrupt"); }
        public void onError() { events.add("error"); }
    };

    @Test
    public void faceInfoGivesTheFaceIdAndResourceVersion() throws Exception {
        // The three values are given in hex, and the callback returns each one as four hex digits
        // with leading zeros kept, so 0x0009 comes back as "0009".
        rig.watch.setFaceInfo(0x1234, 0x0009, 0x0201);
        // A one-slot array lets the anonymous callback store the result that the waitFor lambda
        // then reads.
        String[][] info = new String[1][];
        BleDeviceManager.getInstance().enqueueTransaction(new GetDialPlateInfoTransaction(new GetDialPlateInfoTransaction.DialPlateInfoCallback() {
            public void onDialPlateInfo(String[] result) { info[0] = result; }
            public void onError() { events.add("error"); }
            public void onTimeoutEvent() { events.add("timeout"); }
            public void onStarted() { }
            public void onCancelled() { events.add("cancelled"); }
        }));
        assertTrue(waitFor(() -> info[0] != null, 3000));
        assertArrayEquals(new String[]{"1234", "0009", "0201"}, info[0]);
        // In this test, only error, timeout and cancellation add to events, so an empty list means
        // none of them fired.
        assertTrue(events.isEmpty());
    }

    @Test
    public void aFaceIsSentInBlocksAndKeptByTheWatch() throws Exception {
        // Each byte gets its own patterned value, so a dropped or reordered block would change
        // what the watch stores.
        byte[] face = new byte[1000];
        for (int i = 0; i < face.length; i++) {
            face[i] = (byte) (i * 31 + 7);
        }
        BleDeviceManager.getInstance().enqueueTransaction(new SendDialTransaction(new ChunkedDialData(face), 1, listener));
        assertTrue(waitFor(() -> events.contains("complete"), 10000));
        // The 1000 bytes go out in 256-byte blocks: 256, 512 and 768, then a last block of 232
        // bytes reaches 1000. That gives four progress events between prepare and complete.
        assertEquals("[prepare, 256/1000, 512/1000, 768/1000, 1000/1000, complete]", events.toString());
        assertEquals(1, rig.watch.getFaces().size());
        assertArrayEquals(face, rig.watch.getFaces().get(0));
        // The second constructor argument, 1, is what the watch records as its face mode.
        assertEquals(1, rig.watch.getFaceMode());
    }

    @Test
    public void aWatchThatRefusesTheFaceAbortsTheTransfer() throws Exception {
        rig.watch.setRefuseSettings(true);
        BleDeviceManager.getInstance().enqueueTransaction(new SendDialTransaction(new ChunkedDialData(new byte[300]), 0, listener));
        assertTrue(waitFor(() -> events.contains("abort"), 3000));
        // A refusing watch gives prepare followed straight by abort, with no progress events, and
        // it keeps no face.
        assertEquals("[prepare, abort]", events.toString());
        assertTrue(rig.watch.getFaces().isEmpty());
    }
}
