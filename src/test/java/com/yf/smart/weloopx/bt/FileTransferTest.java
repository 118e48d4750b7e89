/*
 * Sends files to a StandInWatch through BleDeviceManager.runTransaction, then checks the bytes the
 * watch stored and the block headers it logged. Each header reads file id@offset+length: a
 * 10000-byte file arrives as 4096, 4096 and 1808. send() is the shared path. It clears the last
 * result, hooks progress and completion callbacks onto the transaction, starts it and polls up to
 * 20 seconds for an outcome.
 */
package com.yf.smart.weloopx.bt;

import com.yf.lib.bluetooth.device.callback.SendFileTransaction;
import com.yf.lib.bluetooth.device.callback.TaskResult;
import com.yf.smart.weloopx.AppHost;
import com.yf.smart.weloopx.core.model.device.BleDeviceManager;
import com.yf.standin.watch.ShadowWatchGatt;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import static com.yf.smart.weloopx.AppHost.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowWatchGatt.class)
public class FileTransferTest {

    @Rule
    public final AppHost.WatchRig rig = new AppHost.WatchRig();
    /**
     * One-element arrays let the callback lambdas write back. result[0] stays null until the
     * transaction reports, and progress keeps the last total at [0] and the current count at [1].
     */
    private final TaskResult[] result = new TaskResult[1];
    private final int[] progress = new int[2];


    private static byte[] file(int size) {
        byte[] data = new byte[size];
        for (int i = 0; i < size; i++) {
            // i * 13 alone repeats every 256 bytes, so every 4096-byte block would be identical.
            // Adding i >> 8 shifts each 256-byte run, so a block stored at the wrong offset
            // changes the file.
            data[i] = (byte) (i * 13 + (i >> 8));
        }
        return data;
    }

    private TaskResult send(SendFileTransaction t) throws InterruptedException {
        // Cleared first so an outcome left by an earlier send in the same test cannot end the wait
        // early.
        result[0] = null;
        t.setProgressCallback((total, current) -> {
            progress[0] = total;
            progress[1] = current;
        });
        t.setCallback((tr, r) -> result[0] = r);
        assertTrue(BleDeviceManager.getInstance().runTransaction(t));
        assertTrue(waitFor(() -> result[0] != null, 20000));
        return result[0];
    }

    @Test
    public void aFirmwareFileGoesInBlocksWithProgress() throws Exception {
        byte[] firmware = file(10000);
        assertEquals(TaskResult.success, send(SendFileTransaction.createFirmware(firmware, 0)));
        assertArrayEquals(firmware, rig.watch.getFile(7));
        assertEquals(Arrays.asList("7@0+4096", "7@4096+4096", "7@8192+1808"), rig.watch.getFileHeaders());
        assertEquals(10000, progress[0]);
        assertEquals(10000, progress[1]);
    }

    @Test
    public void aBlockWithACrcErrorIsSentAgain() throws Exception {
        byte[] epo = file(5000);
        rig.watch.failNextBlockCrc();
        assertEquals(TaskResult.success, send(SendFileTransaction.createEpo(epo, 0, new byte[]{1, 2, 3})));
        assertArrayEquals(epo, rig.watch.getFile(13));
        // 5000 bytes split into 4096 and 904. The first block appears twice because the watch
        // rejected its CRC once and it was sent again.
        assertEquals(Arrays.asList("13@0+4096", "13@0+4096", "13@4096+904"), rig.watch.getFileHeaders());
    }

    @Test
    public void blocksTheWatchHoldsAreSkippedAndResumeStartsOnABlock() throws Exception {
        byte[] weather = file(9000);
        assertEquals(TaskResult.success, send(SendFileTransaction.createWeather(weather, 0)));
        rig.watch.keepOnlyBlocksOf(80, 1);
        assertEquals(TaskResult.success, send(SendFileTransaction.createWeather(weather, 0)));
        assertArrayEquals(weather, rig.watch.getFile(80));
        assertEquals(Arrays.asList("80@0+4096", "80@4096+4096", "80@8192+808",
                "80@0+4096", "80@4096+4096", "80@8192+808"), rig.watch.getFileHeaders());

        rig.watch.keepOnlyBlocksOf(80, 2);
        // Starting at 9000 resumes on the block that holds that offset. 9000 / 4096 = 2, so the
        // one new header starts at 2 * 4096 = 8192 with the last 808 bytes, making seven headers
        // in all.
        assertEquals(TaskResult.success, send(SendFileTransaction.createWeather(weather, 9000)));
        assertEquals("80@8192+808", rig.watch.getFileHeaders().get(6));
        assertEquals(7, rig.watch.getFileHeaders().size());
    }

    @Test
    public void aWatchThatNeverAnswersTimesOut() throws Exception {
        rig.watch.setSilent(true);
        result[0] = null;
        SendFileTransaction t = SendFileTransaction.createFirmware(file(100), 0);
        t.setCallback((tr, r) -> result[0] = r);
        BleDeviceManager.getInstance().runTransaction(t);
        // The silent watch never answers, so the main looper's clock is pushed six seconds to let
        // the transaction's timeout fire. The outcome is then awaited for up to two more seconds.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(6));
        assertTrue(waitFor(() -> result[0] != null, 2000));
        assertEquals(TaskResult.errorTimeout, result[0]);
    }
}
