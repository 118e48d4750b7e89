/*
 * Drives the goal tab, the heart-rate presenter, sleep scoring, the heart-rate detail screen and
 * the sync entry point under Robolectric against a test server. setUp creates an account and saves
 * a user holding the token the server issued, so the daily caches built by day() carry that user's
 * id. Each test then saves a cache, builds a screen or presenter over it, and checks what is
 * shown. All dates come from dayStartSeconds, so the data sits on the current local day or the one
 * before.
 */
package com.yf.smart.weloopx.goal;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.yf.lib.crypto.DateUtils;
import com.yf.lib.sport.entities.daily.ActivityEntity;
import com.yf.lib.sport.entities.daily.HeartRateEntity;
import com.yf.smart.weloopx.AppHost;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.core.model.AppSettingsModel;
import com.yf.smart.weloopx.core.model.UserManager;
import com.yf.smart.weloopx.core.model.entity.UserReaderEntity;
import com.yf.smart.weloopx.core.model.entity.device.DailyCacheEntity;
import com.yf.smart.weloopx.core.model.entity.device.DailyGainEntity;
import com.yf.smart.weloopx.module.base.sync.LoginEventBus;
import com.yf.smart.weloopx.module.base.sync.SyncListener;
import com.yf.smart.weloopx.module.goal.entity.HeartRateData;
import com.yf.smart.weloopx.module.goal.fragment.GoalFragment;
import com.yf.smart.weloopx.module.goal.presenter.HeartRatePresenter;
import com.yf.smart.weloopx.module.goal.util.SleepScore;
import com.yf.smart.weloopx.module.login.activity.MyHeartRateDetailActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

import static com.yf.smart.weloopx.AppHost.app;
import static com.yf.smart.weloopx.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class GoalTest {

    private static final String PHONE = "13800000008";
    @Rule
    public final AppHost.ServerRig rig = new AppHost.ServerRig();

    @Before
    public void setUp() throws Exception {
        UserReaderEntity user = new UserReaderEntity();
        user.setMobile(PHONE);
        user.setUserId("goal-test");
        // The access token is the one the test server created for PHONE, so the saved user and the
        // server account match.
        user.setAccessToken(rig.server.createAccount(PHONE, "secret1"));
        UserManager.getInstance().saveUser(user);
    }

    /**
     * Local midnight daysAgo days before now, in epoch seconds: 0 gives the start of today and 1
     * the start of yesterday, with the time fields zeroed after the day shift.
     */
    private static long dayStartSeconds(int daysAgo) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -daysAgo);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis() / 1000;
    }

    private static HeartRateEntity rate(long at, int bpm) {
        HeartRateEntity e = new HeartRateEntity();
        e.setHappenDate(at);
        e.setTimes(bpm);
        return e;
    }

    /**
     * Builds today's cache: the gain entry is stamped with today's midnight, there are no
     * activities, and the heart rates are copied into a mutable list in the order given.
     */
    private static DailyCacheEntity day(int steps, int goal, int distance, int calorie, HeartRateEntity... rates) {
        DailyGainEntity gain = new DailyGainEntity();
        gain.setHappenDate(dayStartSeconds(0));
        gain.setStepCount(steps);
        gain.setGoal(goal);
        gain.setDistance(distance);
        gain.setCalorie(calorie);
        return new DailyCacheEntity(gain, new ArrayList<ActivityEntity>(), new ArrayList<>(Arrays.asList(rates)),
                UserManager.getInstance().getUserId());
    }

    private FragmentActivity showGoalTab() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow attaches the fragment synchronously, so its views can be looked up as soon as
        // this returns.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new GoalFragment()).commitNow();
        return host;
    }

    private static String text(FragmentActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void dailyTabShowsTheSyncedDayItsHeartRatesAndGoalAchievement() throws Exception {
        long today = dayStartSeconds(0);
        // Rates 90, 70, 0 and 71: the zero is left out of the figures checked below, so the
        // average is (90 + 70 + 71) / 3 = 77, highest 90, lowest 70.
        assertTrue(AppSettingsModel.getInstance().saveDailyCache(day(6000, 8000, 4200, 250000,
                rate(today + 9 * 3600, 90), rate(today + 8 * 3600, 70), rate(today + 10 * 3600, 0), rate(today + 11 * 3600, 71))));
        // Yesterday's 4000 of 8000 steps exists only on the server, giving 50%; the tab has to
        // fetch it, hence the wait further down.
        rig.server.putMotionDay(PHONE, DateUtils.formatTimestamp("yyyy-MM-dd", dayStartSeconds(1)), 4000, 8000, 0, 0);
        FragmentActivity tab = showGoalTab();
        assertEquals("6000 steps", text(tab, R.id.tvSteps));
        // 6000 of 8000 is 75%; distance 4200 is shown as 4.20 km and calorie 250000 as 250 kcal,
        // so both are divided by 1000.
        assertEquals("75% of the goal of 8000 steps", text(tab, R.id.tvGoalShare));
        assertEquals("4.20 km", text(tab, R.id.tvDistance));
        assertEquals("250 kcal", text(tab, R.id.tvCalorie));
        assertEquals("Heart rate: average 77, highest 90, lowest 70", text(tab, R.id.tvHeartRate));
        String yesterday = DateUtils.formatTimestamp("M/d", dayStartSeconds(1));
        String todayLabel = DateUtils.formatTimestamp("M/d", today);
        assertTrue(waitFor(() -> text(tab, R.id.tvStandardRate).contains(yesterday + " 50%"), 5000));
        // Today's label comes last in the achievement text, after yesterday's.
        assertTrue(text(tab, R.id.tvStandardRate).endsWith(todayLabel + " 75%"));
        assertEquals("", text(tab, R.id.tvSyncState));

        // Saving a new cache while the tab is shown must refresh it without rebuilding the
        // fragment.
        AppSettingsModel.getInstance().saveDailyCache(day(9000, 8000, 6000, 300000));
        assertTrue(waitFor(() -> "9000 steps".equals(text(tab, R.id.tvSteps)), 2000));
    }

    @Test
    public void dayWithoutRecordsShowsNoData() {
        FragmentActivity tab = showGoalTab();
        assertEquals(View.VISIBLE, tab.findViewById(R.id.tvNoData).getVisibility());
        assertEquals(View.GONE, tab.findViewById(R.id.llDailyData).getVisibility());
        assertEquals(View.GONE, tab.findViewById(R.id.tvHeartRate).getVisibility());
    }

    @Test
    public void syncWithoutAWatchEndsAtOnceAsNotConnected() {
        // -1 marks that onResult has not run; the assertion right after the call needs the result
        // delivered synchronously.
        int[] result = new int[]{-1};
        LoginEventBus.getInstance().requestSync(DateUtils.formatNow("yyyy-MM-dd"), new SyncListener() {
            @Override
            public void onProgress(int resultType, int progress, int maxNumber) {
            }

            @Override
            public void onResult(int resultType, int errorCode) {
                result[0] = errorCode;
            }
        });
        assertEquals(LoginEventBus.ERROR_NOT_CONNECTED, result[0]);
        assertTrue(!UserManager.getInstance().getSyncState().isSyncing());
        assertEquals(0, UserManager.getInstance().getLastSyncTime());
    }

    @Test
    public void heartRatesOfZeroAreDroppedAndADayOfZerosShowsNothing() {
        long today = dayStartSeconds(0);
        // Every rate is 0, so once zeros are dropped nothing is left and the view callback is
        // never given data.
        AppSettingsModel.getInstance().saveDailyCache(day(1, 1, 1, 1, rate(today + 3600, 0), rate(today + 7200, 0)));
        HeartRateData[] shown = new HeartRateData[1];
        new HeartRatePresenter(data -> shown[0] = data, DateUtils.formatNow("yyyy-MM-dd")).load();
        assertNull(shown[0]);
        // Rates at 03:45 (80), 01:00 (0) and 02:00 (60): the zero is dropped and the rest come out
        // in time order, so the x values are hours 2.0 and 3 + 45/60 = 3.75, and the average is
        // (80 + 60) / 2 = 70.
        AppSettingsModel.getInstance().saveDailyCache(day(1, 1, 1, 1, rate(today + 3 * 3600 + 45 * 60, 80), rate(today + 3600, 0), rate(today + 7200, 60)));
        new HeartRatePresenter(data -> shown[0] = data, DateUtils.formatNow("yyyy-MM-dd")).load();
        assertEquals(2, shown[0].getHeartRates().size());
        assertEquals(2f, shown[0].getXValues()[0], 0.001);
        assertEquals(3.75f, shown[0].getXValues()[1], 0.001);
        assertEquals(70, shown[0].getAverage());
    }

    /**
     * A sleep entry starting today at hour:minute local time; the other arguments are seconds
     * awake, in light sleep, in deep sleep and in total. The calendar's seconds are not reset.
     */
    private static ActivityEntity night(int hour, int minute, int wake, int light, int deep, int duration) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        ActivityEntity e = new ActivityEntity();
        e.setStartTimestampInSecond(c.getTimeInMillis() / 1000);
        e.setWakeTimesInSecond(wake);
        e.setLsTimesInSecond(light);
        e.setDsTimesInSecond(deep);
        e.setDurationInSecond(duration);
        return e;
    }

    @Test
    public void sleepScoreLevels() {
        // 27000 s is 7.5 h, of which 1080 s awake, 19440 s light and 6480 s deep.
        ActivityEntity good = night(23, 30, 1080, 19440, 6480, 27000);
        assertEquals(94f, SleepScore.getScore(good), 0.01);
        assertEquals(SleepScore.SleepLevel.EXCELLENT, SleepScore.getSleepLevel(good));
        assertEquals(app().getString(R.string.excellent), SleepScore.getLevelText(app(), SleepScore.getSleepLevel(good)));
        assertEquals(app().getString(R.string.sleep_excellent_tip), SleepScore.getTipType(app(), SleepScore.SleepLevel.EXCELLENT));
        // A short afternoon sleep counts as REST; a night starting at 03:20 with 3000 s awake
        // counts as POOR.
        assertEquals(SleepScore.SleepLevel.REST, SleepScore.getSleepLevel(night(14, 0, 0, 3000, 2000, 5000)));
        assertEquals(SleepScore.SleepLevel.POOR, SleepScore.getSleepLevel(night(3, 20, 3000, 15000, 2000, 20000)));
    }

    @Test
    public void heartRateDetailShowsHighSlowOrNormal() {
        // 101 bpm is high and 59 bpm slow, while 100 bpm further down is still normal, which pins
        // the upper edge of the normal range.
        MyHeartRateDetailActivity high = Robolectric.buildActivity(MyHeartRateDetailActivity.class,
                new Intent(app(), MyHeartRateDetailActivity.class).putExtra("heartRateValue", 101)).setup().get();
        assertEquals("101bpm", ((TextView) high.findViewById(R.id.my_heart_rate_value)).getText().toString());
        assertEquals(app().getString(R.string.heart_rate_high), ((TextView) high.findViewById(R.id.my_heart_rate_detail)).getText().toString());
        assertEquals(app().getString(R.string.heart_rate_high_tips), ((TextView) high.findViewById(R.id.heart_tips)).getText().toString());
        MyHeartRateDetailActivity slow = Robolectric.buildActivity(MyHeartRateDetailActivity.class,
                new Intent(app(), MyHeartRateDetailActivity.class).putExtra("heartRateValue", 59)).setup().get();
        assertEquals(app().getString(R.string.heart_rate_slow), ((TextView) slow.findViewById(R.id.my_heart_rate_detail)).getText().toString());
        MyHeartRateDetailActivity normal = Robolectric.buildActivity(MyHeartRateDetailActivity.class,
                new Intent(app(), MyHeartRateDetailActivity.class).putExtra("heartRateValue", 100)).setup().get();
        assertEquals(app().getString(R.string.heart_rate_normal), ((TextView) normal.findViewById(R.id.my_heart_rate_detail)).getText().toString());
        // For a normal rate the heart image is only hidden (INVISIBLE, keeping its space), while
        // the tips are removed (GONE).
        assertEquals(View.INVISIBLE, normal.findViewById(R.id.heart_image).getVisibility());
        assertEquals(View.GONE, normal.findViewById(R.id.heart_tips).getVisibility());
    }
}
