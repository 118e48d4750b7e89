/*
 * Checks the sport detail screens built from an ActivityEntity. RunningDetailActivity shows a
 * summary, a map or the no-GPS tip, charts, lap views and a share banner.
 * RunningDetailTraceActivity shows a header and links to RunningPaceCircleActivity.
 * RunningDetailPresenter.buildDetail derives the SportDetailData behind them. The run helper
 * builds one fixed activity whose numbers yield every expected string, and heart rates reach the
 * detail through a daily cache saved for a user. tearDown closes all launched activities, so none
 * outlives its test.
 */
package com.yf.smart.weloopx.sport;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.yf.lib.w4.sport.W4LapSpeed;
import com.yf.smart.weloopx.AppHost;
import com.yf.smart.weloopx.R;
import com.yf.lib.sport.entities.daily.HeartRateEntity;
import com.yf.smart.weloopx.core.model.AppSettingsModel;
import com.yf.smart.weloopx.core.model.UserManager;
import com.yf.smart.weloopx.core.model.entity.GpsItemEntity;
import com.yf.smart.weloopx.core.model.entity.device.DailyCacheEntity;
import com.yf.smart.weloopx.core.model.entity.device.DailyGainEntity;
import com.yf.smart.weloopx.core.model.entity.UserReaderEntity;
import com.yf.smart.weloopx.core.model.entity.device.ActivityEntity;
import com.yf.smart.weloopx.module.sport.activity.RunningDetailActivity;
import com.yf.smart.weloopx.module.sport.activity.RunningDetailTraceActivity;
import com.yf.smart.weloopx.module.sport.activity.RunningPaceCircleActivity;
import com.yf.smart.weloopx.module.sport.chart.SportChartView;
import com.yf.smart.weloopx.module.sport.model.SportDetailData;
import com.yf.smart.weloopx.module.sport.presenter.RunningDetailPresenter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.yf.smart.weloopx.AppHost.app;
import static com.yf.smart.weloopx.AppHost.launch;
import static com.yf.smart.weloopx.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RunningDetailTest {

    /**
     * Start time in seconds; the run ends 600 seconds later.
     */
    static final long T0 = 1500000000L;

    @After
    public void tearDown() {
        AppHost.closeAll();
    }

    private static W4LapSpeed lap(int cm, int s) {
        W4LapSpeed lap = new W4LapSpeed();
        lap.distanceInCm = cm;
        lap.durationInSecond = s;
        return lap;
    }

    /** A 2 km run of 600 s: laps of 1 km in 280 s and 320 s, and 61 route points climbing 30 m to 60 m. */
    static ActivityEntity run(int mode, boolean withRoute) {
        ActivityEntity e = new ActivityEntity();
        e.setUuid("run-1");
        e.setMode(mode);
        e.setStartTimestamp(T0);
        e.setEndTimestamp(T0 + 600);
        e.setDistance(2000);
        // The calorie value is shown divided by a thousand, as 150kcal.
        e.setCalorie(150000);
        // Two 1 km laps of 280 s and 320 s make up the whole 600 s. The faster lap gives 4'40" and
        // 12.9 km/h, the slower one 5'20" and 11.3 km/h.
        e.setW4LapSpeedList(Arrays.asList(lap(100000, 280), lap(100000, 320)));
        if (withRoute) {
            List<GpsItemEntity> points = new ArrayList<>();
            for (int i = 0; i <= 60; i++) {
                GpsItemEntity p = new GpsItemEntity();
                p.setTimestampInSecond(T0 + i * 10);
                // Sixty steps of 0.0003 degree add 0.018 degree, about 2 km north. Altitude climbs
                // 0.5 m per point from 30 m to 60 m, averaging 45 m.
                p.setLatitudeInDegree(31.2 + i * 0.0003);
                p.setLongitudeInDegree(121.4);
                p.setAltitudeInMeter(30 + i * 0.5);
                p.setSpeedInMeterPerSecond(3.3f);
                points.add(p);
            }
            // The route is stored as JSON text in the locus info.
            e.setLocusInfo(new Gson().toJson(points));
        }
        return e;
    }

    /** The chart's average (0) or max (1) text. */
    private static String chartText(SportChartView chart, int index) {
        // The casts depend on SportChartView's first child being a group whose first two children
        // are text views; any change to that layout breaks every chart assertion.
        return ((TextView) ((android.view.ViewGroup) chart.getChildAt(0)).getChildAt(index)).getText().toString();
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void detailShowsSummaryRouteChartsAndLaps() throws Exception {
        RunningDetailActivity a = launch(RunningDetailActivity.class,
                new Intent(app(), RunningDetailActivity.class).putExtra("data", run(8, true)));
        // Every detail test waits up to three seconds for vContent to become visible before
        // reading any text.
        assertTrue(waitFor(() -> a.findViewById(R.id.vContent).getVisibility() == View.VISIBLE, 3000));
        assertEquals("2.00 km", text(a, R.id.tvTotalDistance));
        assertEquals("150kcal", text(a, R.id.tvLeftValue));
        // Pace is 600 s over 2 km, 300 s per km, shown as 5'00"/km.
        assertEquals("5'00\"/km", text(a, R.id.tvMidValue));
        // The right value is the mean altitude of the route points, 45 m.
        assertEquals("45m", text(a, R.id.tvRightValue));
        assertEquals(View.VISIBLE, a.findViewById(R.id.mapView).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.vLapSummary).getVisibility());
        assertEquals("4'40\"", text(a, R.id.tvMaxPace));
        assertEquals("5'20\"", text(a, R.id.tvMinPace));
        RecyclerView laps = a.findViewById(R.id.rvPaceLap);
        assertEquals(2, laps.getAdapter().getItemCount());
        SportChartView speed = a.findViewById(R.id.speedChart);
        SportChartView altitude = a.findViewById(R.id.altitudeChart);
        assertEquals("5'00\"", chartText(speed, 0));
        assertEquals("45", chartText(altitude, 0));
        assertEquals("60", chartText(altitude, 1));

        // After clicking tvRight, the wait requires both at once: one view in the share banner and
        // no loadFrgmentDialog fragment.
        a.findViewById(R.id.tvRight).performClick();
        android.view.ViewGroup banner = a.findViewById(R.id.layout_sport_share_banner);
        assertTrue(waitFor(() -> banner.getChildCount() == 1
                && a.getSupportFragmentManager().findFragmentByTag("loadFrgmentDialog") == null, 3000));
    }

    @Test
    public void rideWithoutRouteShowsTheTipAndKmPerHour() throws Exception {
        RunningDetailActivity a = launch(RunningDetailActivity.class,
                new Intent(app(), RunningDetailActivity.class).putExtra("data", run(9, false)));
        assertTrue(waitFor(() -> a.findViewById(R.id.vContent).getVisibility() == View.VISIBLE, 3000));
        assertEquals(View.GONE, a.findViewById(R.id.mapView).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.vNoGpsWrap).getVisibility());
        assertEquals(a.getString(R.string.riding_gps_tip), text(a, R.id.tvNoGPSTip));
        // Mode 9 without a route shows speed instead of pace: 2000 m in 600 s is 3.33 m/s, or 12.0
        // km/h. With no heart rates the right value shows --bpm.
        assertEquals("12.0km/h", text(a, R.id.tvMidValue));
        assertEquals("12.9", text(a, R.id.tvMaxPace));
        assertEquals("11.3", text(a, R.id.tvMinPace));
        assertEquals("--bpm", text(a, R.id.tvRightValue));
    }

    @Test
    public void heartRatesTakenDuringTheRideShowOnItsDetail() throws Exception {
        UserReaderEntity user = new UserReaderEntity();
        user.setUserId("ride-test");
        // The user is saved first, so the daily cache below is stored under its id.
        UserManager.getInstance().saveUser(user);
        DailyGainEntity gain = new DailyGainEntity();
        gain.setHappenDate(T0);
        List<HeartRateEntity> rates = new ArrayList<>();
        // The samples are out of order, and two fall outside the ride's span from T0 to T0+600.
        // Only 150 and 130 lie inside, giving the average of 140 and the max of 150 checked below.
        for (long[] r : new long[][]{{T0 - 600, 60}, {T0 + 300, 150}, {T0 + 60, 130}, {T0 + 900, 90}}) {
            HeartRateEntity rate = new HeartRateEntity();
            rate.setHappenDate(r[0]);
            rate.setTimes((int) r[1]);
            rates.add(rate);
        }
        assertTrue(AppSettingsModel.getInstance().saveDailyCache(new DailyCacheEntity(gain, new ArrayList<>(), rates, user.getUserId())));
        RunningDetailActivity a = launch(RunningDetailActivity.class,
                new Intent(app(), RunningDetailActivity.class).putExtra("data", run(9, false)));
        assertTrue(waitFor(() -> a.findViewById(R.id.vContent).getVisibility() == View.VISIBLE, 3000));
        assertEquals("140bpm", text(a, R.id.tvRightValue));
        assertEquals("140", chartText(a.findViewById(R.id.heartRateChart), 0));
        assertEquals("150", chartText(a.findViewById(R.id.heartRateChart), 1));
    }

    @Test
    public void rideWithoutSpeedShowsDashes() throws Exception {
        ActivityEntity ride = run(9, false);
        // setW4LapSpeed, not the list setter used in run, is cleared here. The mid value then
        // shows --/km and the altitude chart's average text is empty.
        ride.setW4LapSpeed(null);
        RunningDetailActivity a = launch(RunningDetailActivity.class,
                new Intent(app(), RunningDetailActivity.class).putExtra("data", ride));
        assertTrue(waitFor(() -> a.findViewById(R.id.vContent).getVisibility() == View.VISIBLE, 3000));
        assertEquals("--/km", text(a, R.id.tvMidValue));
        assertEquals("", chartText(a.findViewById(R.id.altitudeChart), 0));
    }

    @Test
    public void traceOpensTheLapListWhichListsEveryLap() throws Exception {
        // buildDetail is called directly, and its result is passed as data along with a happenDate
        // extra that becomes the trace title.
        SportDetailData detail = RunningDetailPresenter.buildDetail(run(8, true));
        RunningDetailTraceActivity trace = launch(RunningDetailTraceActivity.class,
                new Intent(app(), RunningDetailTraceActivity.class).putExtra("data", detail).putExtra("happenDate", "2017-07-14"));
        assertEquals("2017-07-14", text(trace, R.id.tvTitle));
        assertEquals("2.00 km", text(trace, R.id.tvLeftValue));
        assertEquals("45m", text(trace, R.id.tvRightValue));
        trace.findViewById(R.id.tvRight).performClick();
        // Clicking tvRight must start RunningPaceCircleActivity within a second; that intent is
        // then launched as it is.
        Intent next = AppHost.nextStarted(1000);
        assertNotNull(next);
        assertEquals(RunningPaceCircleActivity.class.getName(), next.getComponent().getClassName());

        RunningPaceCircleActivity laps = launch(RunningPaceCircleActivity.class, next);
        RecyclerView list = laps.findViewById(R.id.rvPaceDetail);
        // RecyclerView creates rows only during layout, so the list is measured and laid out at
        // 480 by 800 before its two children are counted.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        assertEquals(2, list.getChildCount());
        List<String> texts = AppHost.visibleTexts(laps);
        // Lap rows show the distance reached, 1.00km and then 2.00km, each with its own lap pace.
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("1.00km", "4'40\"/km", "2.00km", "5'20\"/km")));
    }

    @Test
    public void lapsBecomePaceCirclesRatedAgainstTheBest() {
        SportDetailData detail = RunningDetailPresenter.buildDetail(run(8, false));
        assertEquals(2, detail.getPaceCircles().size());
        assertEquals(1000, detail.getPaceCircles().get(0).getDistance());
        // Each circle's percent is the best lap time divided by its own time: 280/280 gives 1 and
        // 280/320 gives 0.875.
        assertEquals(1f, detail.getPaceCircles().get(0).getPercent(), 1e-4f);
        assertEquals(280f / 320f, detail.getPaceCircles().get(1).getPercent(), 1e-4f);
        // The second speed point sits at the end of the second lap, T0+280+320, at 1000 m over 320
        // s, or 3.125 m/s. The average is 2000/600, about 3.33 m/s.
        assertEquals(T0 + 600, detail.getSpeedStats().getXValues()[1]);
        assertEquals(100f / 32f, detail.getSpeedStats().getYData()[1], 1e-4f);
        assertEquals(2000f / 600f, detail.getSpeedStats().getAverage(), 1e-4f);
    }
}
