/*
 * Exercises EpoFetcher and AppSettings.downloadEpo against a StandInServer holding four EPO files,
 * one per six-hour unit, starting from the current GPS-time unit. checkUpdate compares what the
 * watch already holds, given as a start unit and a unit count, with what the server offers. It
 * returns the range to fetch, or null when nothing is needed. downloadEpo then joins the files of
 * that range in order and reports a CRC for each file.
 */
package com.yf.smart.weloopx.sport;

import com.yf.lib.bluetooth.device.callback.PacketUtils;
import com.yf.smart.weloopx.AppHost;
import com.yf.smart.weloopx.core.model.AppSettings;
import com.yf.smart.weloopx.core.model.entity.device.EpoFragmentDataEntity;
import com.yf.smart.weloopx.core.model.storage.epo.download.EpoDownloadResult;
import com.yf.smart.weloopx.module.base.devicegps.EpoFetcher;
import com.yf.smart.weloopx.util.LocationUtil;
import com.yf.standin.server.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class EpoFetchTest {

    private StandInServer server;
    private int nowUnit;

    @Before
    public void setUp() throws Exception {
        server = AppHost.startServer();
        // Index of the current six-hour unit: GPS-time seconds divided by the unit length,
        // truncated by the int cast.
        nowUnit = (int) (LocationUtil.getGpsTimeSeconds() / EpoFetcher.SIX_HOURS_IN_SECONDS);
        for (int u = nowUnit; u < nowUnit + 4; u++) {
            server.putEpo(u, unit(u));
        }
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static byte[] unit(int u) {
        byte[] data = new byte[2304];
        Arrays.fill(data, (byte) u);
        // Every byte holds the low byte of u and the first byte holds the high byte, so units 256
        // apart still differ: unit 300 is filled with 44 and starts with 1.
        data[0] = (byte) (u >> 8);
        return data;
    }

    private EpoFetcher fetcher(boolean needCrc, EpoFragmentDataEntity onWatch) {
        EpoFetcher fetcher = new EpoFetcher();
        fetcher.setConfig(AppSettings.getInstance().getEpoConfig());
        fetcher.setUpdateParam(needCrc, onWatch);
        return fetcher;
    }

    @Test
    public void fetchesWhatTheWatchLacksAndJoinsTheFiles() {
        EpoFetcher fetcher = fetcher(false, new EpoFragmentDataEntity(0, 0));
        EpoFragmentDataEntity range = fetcher.checkUpdate();
        assertEquals(nowUnit, range.getGpsTimeInSixHour());
        assertEquals(4, range.getDurationInSixHour());
        long delay = fetcher.getNextUpdateDelay();
        assertTrue(delay > 0 && delay <= EpoFetcher.SIX_HOURS_IN_SECONDS * 1000);

        EpoDownloadResult result = AppSettings.getInstance().downloadEpo(range);
        assertEquals("", result.error);
        assertEquals(4 * 2304, result.data.length);
        // The third 2304-byte block must equal unit nowUnit+2, which shows the files are joined in
        // unit order.
        assertArrayEquals(unit(nowUnit + 2), Arrays.copyOfRange(result.data, 2 * 2304, 3 * 2304));
        byte[] u3 = unit(nowUnit + 3);
        // getCrc returns a wider value, so it is cut to short before comparing it with crc16
        // seeded with 0xffff.
        assertEquals(PacketUtils.crc16(u3, u3.length, 0xffff), (short) result.info.getCrc(3));
    }

    @Test
    public void watchWithTheLatestNeedsNothingUnlessItsCrcsAreChecked() {
        EpoFragmentDataEntity onWatch = new EpoFragmentDataEntity(nowUnit - 1, 3);
        EpoFragmentDataEntity range = fetcher(false, onWatch).checkUpdate();
        // The watch holds three units from nowUnit-1, ending before nowUnit+2, and the server
        // reaches nowUnit+3, so only those two units are asked for.
        assertEquals(nowUnit + 2, range.getGpsTimeInSixHour());
        assertEquals(2, range.getDurationInSixHour());

        // With all four units on the watch nothing is fetched, unless CRCs are to be checked; in
        // that case the whole four-unit range comes back.
        assertNull(fetcher(false, new EpoFragmentDataEntity(nowUnit, 4)).checkUpdate());
        assertEquals(4, fetcher(true, new EpoFragmentDataEntity(nowUnit, 4)).checkUpdate().getDurationInSixHour());
    }

    @Test
    public void missingFilesAreAnError() {
        // Five units from nowUnit+2 need files up to nowUnit+6, but the server stops at nowUnit+3.
        // The download fails with a non-empty error, which also serves as the assertion message,
        // and null data.
        EpoDownloadResult result = AppSettings.getInstance().downloadEpo(new EpoFragmentDataEntity(nowUnit + 2, 5));
        assertTrue(result.error, !result.error.isEmpty());
        assertNull(result.data);
    }
}
