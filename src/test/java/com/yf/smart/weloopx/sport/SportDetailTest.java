/*
 * Tests that a binary sport stream from the watch, built with SportStream, is parsed into a stored
 * record and shown on the detail screen. setUp empties SportDataStore before each test. run builds
 * one shared 41-point run that some tests parse directly and others pass through openTab. openTab
 * syncs the stream, starts SportDetailActivity under Robolectric with the record's ActivityEntity
 * as the "data" extra, checks the tab titles, selects a tab and returns the visible texts. Other
 * tests cover a mode opened without any stream, how the parser handles a trailing record after an
 * unsaved end, and a record built from a bare summary.
 */
package com.yf.smart.weloopx.sport;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.widget.TextView;

import com.yf.lib.sport.algorithms.dataparser.SportDataParser2;
import com.yf.lib.sport.entities.daily.ActivityEntity;
import com.yf.lib.sport.entities.daily.FrequencyEntity;
import com.yf.lib.sport.entities.sport.SportDataCollection;
import com.yf.lib.sport.entities.sport.SportDataEntity;
import com.yf.smart.weloopx.AppHost;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.module.sport.activity.SportDetailActivity;
import com.yf.smart.weloopx.module.sport.entity.SportRecord;
import com.yf.smart.weloopx.module.sport.model.SportDataStore;
import com.yf.smart.weloopx.module.sport.presenter.SportDetailPresenter;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static com.yf.smart.weloopx.AppHost.app;
import static com.yf.smart.weloopx.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SportDetailTest {

    /**
     * Start time in Unix seconds. Every timestamp in the shared run is T0 plus an offset, so
     * durations can be read straight from the offsets.
     */
    static final long T0 = 1500000000L;
    @Rule
    public final AppHost.ServerRig rig = new AppHost.ServerRig();

    @Before
    public void setUp() throws Exception {
        // addDeviceData adds records to the shared store, so it is emptied here to keep records
        // from an earlier test out of this one.
        SportDataStore.getInstance().clear();
    }

    /**
     * A 1.3 km run: 41 points 10 s apart (altitude +2, -1 in turn), a 60 s pause after point 20,
     * heart rate every 10 s, the last segment record zero-filled.
     */
    static byte[] run(int mode) {
        // Mode start record with a 100000 cm (1 km) lap, a heart-rate segment (type 0) every 10 s
        // from T0, and a full first point at altitude 10 and 119 tenths of km/h (11.9 km/h, about
        // 3.3 m/s).
        SportStream s = new SportStream().start(mode, T0, 100000).segment(0, T0, 10)
                .gps(31.2000, 121.4000, 10, T0, 119);
        // Forty delta points follow the first, so the run has 41 points. After 20 points of 10 s
        // the clock stands at T0 + 200, which is where the pause goes.
        for (int i = 1; i <= 40; i++) {
            // Pause at T0 + 200 and resume at T0 + 260 are written before the 21st delta. That
            // delta's dt is 70 instead of 10 to span the 60 s gap, so the last point lands at T0 +
            // 200 + 70 + 19 × 10 = T0 + 460.
            if (i == 21) {
                s.status(SportDataParser2.Sport_Status.PAUSE, T0 + 200, 0)
                        .status(SportDataParser2.Sport_Status.SPORT_CONTINUE, T0 + 260, 0);
            }
            // Each step moves 300 micro-degrees of latitude (about 33.4 m, so 40 steps give about
            // 1334 m). Altitude gains 2 on odd steps and loses 1 on even ones: 40 m up and 20 m
            // down in total.
            s.deltaGps(300, 0, i % 2 == 0 ? -1 : 2, i == 21 ? 70 : 10, 119);
            // At i = 7, 14, 21, 28 and 35 a record of seven heart-rate values from 120 to 150 is
            // written, giving 35 values before the final record.
            if (i % 7 == 0) {
                s.samples(0, 120, 125, 130, 135, 140, 145, 150);
            }
        }
        // The last sample record carries 160 followed by six zero fill bytes, bringing the count
        // to 42. The end status at T0 + 460 has save flag 1, so the run is kept.
        return s.samples(0, 160).status(SportDataParser2.Sport_Status.SPORT_END, T0 + 460, 1).bytes();
    }

    @Test
    public void watchStreamBecomesARecordWithPausesAndLaps() {
        // run is deterministic, so the second call only supplies the same length as the first.
        List<SportDataEntity> added = SportDataStore.getInstance().addDeviceData(run(4), 0, run(4).length, "W1");
        assertEquals(1, added.size());
        SportDataEntity e = added.get(0);
        ActivityEntity a = e.getActivityEntity();
        assertEquals(4, a.getMode());
        assertEquals(41, e.getGpsItemEntities().size());
        // 460 s is wall time from T0 to the end. Sport time drops the 60 s pause, giving 400 s.
        assertEquals(460, a.getDurationInSecond());
        assertEquals(400, a.getSportDurationInSecond());
        // 40 × 300 micro-degrees of latitude is about 1334 m, checked to within 5 m.
        assertEquals(1334, a.getDistanceInMeter(), 5);
        // 1334 m holds one full 1 km lap, so one lap speed is expected.
        assertEquals(1, a.getW4LapSpeedList().size());
        // The point carries 119 tenths of km/h: 11.9 / 3.6 ≈ 3.31 m/s.
        assertEquals(3.3f, e.getGpsItemEntities().get(5).getSpeedInMeterPerSecond(), 0.01f);
        FrequencyEntity hr = e.getDynamicHeartRateEntities().get(0);
        // 5 full records of 7 values plus the final record of 7 (160 and six zeros) make 42. Index
        // 6 is the last value of the first record, 150.
        assertEquals(42, hr.getValueCount());
        assertEquals(150, hr.getValue(6, FrequencyEntity.DATA_TYPE_SPM));
    }

    /** Syncs the stream, opens its record's detail screen on a tab and waits for a text. */
    static List<String> openTab(byte[] data, int tab, String text, String titles) throws Exception {
        // Parses the stream through the store and takes the first record's summary, which the
        // activity receives as its "data" extra.
        ActivityEntity a = SportDataStore.getInstance().addDeviceData(data, 0, data.length, "W1").get(0).getActivityEntity();
        Intent intent = new Intent(app(), SportDetailActivity.class).putExtra("data", a);
        SportDetailActivity activity = Robolectric.buildActivity(SportDetailActivity.class, intent).setup().get();
        TabLayout tabs = activity.findViewById(R.id.tabLayout);
        // Tabs appear asynchronously, so the test waits until the tab at index tab exists before
        // reading titles or selecting it.
        assertTrue(waitFor(() -> tabs.getTabCount() > tab, 5000));
        List<String> names = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            names.add(((TextView) tabs.getTabAt(i).getCustomView().findViewById(R.id.tvTitle)).getText().toString());
        }
        // Titles are compared through List.toString, so the expected value uses the "[A, B]" form.
        assertEquals(titles, names.toString());
        tabs.getTabAt(tab).select();
        // This wait's result is ignored so that the next assertion can fail with the full list of
        // visible texts as its message.
        waitFor(() -> AppHost.visibleTexts(activity).contains(text), 3000);
        List<String> texts = AppHost.visibleTexts(activity);
        assertTrue(texts.toString(), texts.contains(text));
        return texts;
    }

    @Test
    public void detailScreenShowsTheSyncedRun() throws Exception {
        // Tab 1 is Detail. 1334 m shows as 1.33 km, and 400 s of sport time as 00:06:40.
        List<String> texts = openTab(run(4), 1, "Distance 1.33 km", "[Route, Detail, Pace, Charts]");
        assertTrue(texts.toString(), texts.contains("Sport time 00:06:40"));
        // 136 matches the mean of the 36 non-zero samples (4885 / 36 ≈ 135.7), and 160 is the
        // largest sample.
        assertTrue(texts.toString(), texts.contains("Heart rate 136 / 160 bpm"));
    }

    @Test
    public void altitudeChartShowsDescentAndAscent() throws Exception {
        // Tab 3 is Charts. The altitude figures 20 and 40 are the run's total descent (20 × 1 m)
        // and ascent (20 × 2 m).
        openTab(run(4), 3, "Altitude  20  40", "[Route, Detail, Pace, Charts]");
    }

    @Test
    public void swimWithoutDistanceShowsNoAverage() throws Exception {
        // Swim mode 10 with a zero lap length, no GPS points and no samples, ending 600 s after
        // the start. This gives a different tab set with Detail first.
        byte[] data = new SportStream().start(10, T0, 0)
                .status(SportDataParser2.Sport_Status.SPORT_END, T0 + 600, 1).bytes();
        List<String> texts = openTab(data, 0, "Sport time 00:10:00", "[Detail, Laps, Charts]");
        // With no distance, no visible text may begin with "Average".
        assertTrue(texts.toString(), texts.stream().noneMatch(t -> t.startsWith("Average")));
    }

    @Test
    public void otherModesGetDetailAndChartTitles() throws Exception {
        // Mode 6 summary built by hand, with no synced stream behind it. Only two tabs are
        // expected, the second titled Charts.
        ActivityEntity a = new ActivityEntity();
        a.setMode(6);
        a.setStartTimestampInSecond(T0);
        Intent intent = new Intent(app(), SportDetailActivity.class).putExtra("data", a);
        SportDetailActivity activity = Robolectric.buildActivity(SportDetailActivity.class, intent).setup().get();
        TabLayout tabs = activity.findViewById(R.id.tabLayout);
        assertTrue(waitFor(() -> tabs.getTabCount() == 2, 5000));
        assertEquals("Charts", ((TextView) tabs.getTabAt(1).getCustomView().findViewById(R.id.tvTitle)).getText().toString());
    }

    @Test
    public void parserKeepsAFinalEightByteRecordAndDropsUnsavedRuns() {
        // Mode 9 run: one full point at T0, then an end status with save flag 0, then an 8-byte
        // delta point 5 s later as the very last record.
        byte[] data = new SportStream().start(9, T0, 0).gps(31.2, 121.4, 5, T0, 100)
                .status(SportDataParser2.Sport_Status.SPORT_END, T0 + 10, 0).deltaGps(10, 10, 0, 5, 100).bytes();
        SportDataCollection c = SportDataParser2.parseSportData(data, 0, data.length);
        // The trailing 8-byte record is still read as the second point, at T0 + 5.
        assertEquals(2, c.getGpsItemEntities().size());
        assertEquals(T0 + 5, c.getGpsItemEntities().get(1).getTimestampInSecond());
        // Save flag 0 leaves no finished record and no open one.
        assertEquals(0, c.getSportDataEntities().size());
        assertNull(c.getCurSportDataEntity());
    }

    @Test
    public void recordWithoutSamplesKeepsItsSummaryOnly() {
        // Summary with only a mode and no samples or points behind it.
        ActivityEntity a = new ActivityEntity();
        a.setMode(4);
        SportRecord record = SportDetailPresenter.buildRecord(a);
        assertNotNull(record.getActivity());
        assertNull(record.getSpeedCurve());
        assertTrue(record.getLocusList().isEmpty());
    }
}
