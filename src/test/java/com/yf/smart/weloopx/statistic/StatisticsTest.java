/*
 * Exercises the statistics screen and its helpers against a test-server account. setUp creates the
 * account, saves it as the current user with its token and a 2024-01-01 register date, and
 * refreshes ConfigLoader, so every test starts signed in. weekDay derives dates from the current
 * week, so seeded server days line up with the pages the activity opens. Tests cover the motion
 * week view and its level switches, opening sleep at a given date, the offline first screen,
 * StatisticsDateUtils' date arithmetic, and StatisticsLoader's cache-then-server behaviour driven
 * through an RxJava Observable.
 */
package com.yf.smart.weloopx.statistic;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.TextView;

import com.yf.lib.crypto.DateUtils;
import com.yf.lib.util.net.ApiException;
import com.yf.smart.weloopx.AppHost;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.core.model.ConfigLoader;
import com.yf.smart.weloopx.core.model.UserManager;
import com.yf.smart.weloopx.core.model.entity.UserReaderEntity;
import com.yf.smart.weloopx.core.model.entity.statistics.StatisticsEntity;
import com.yf.smart.weloopx.core.model.entity.statistics.StatisticsType;
import com.yf.smart.weloopx.module.statistic.activity.StatisticsActivity;
import com.yf.smart.weloopx.module.statistic.adapter.StatisticsDataAdapter;
import com.yf.smart.weloopx.module.statistic.loader.StatisticsLoader;
import com.yf.smart.weloopx.module.statistic.util.StatisticsDateUtils;
import com.yf.smart.weloopx.util.DayPeriodUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import io.reactivex.Observable;

import static com.yf.smart.weloopx.AppHost.app;
import static com.yf.smart.weloopx.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StatisticsTest {

    private static final String PHONE = "13800000009";
    @Rule
    public final AppHost.ServerRig rig = new AppHost.ServerRig();

    @Before
    public void setUp() throws Exception {
        UserReaderEntity user = new UserReaderEntity();
        user.setMobile(PHONE);
        user.setAccessToken(rig.server.createAccount(PHONE, "secret1"));
        user.setRegisterDate("2024-01-01");
        UserManager.getInstance().saveUser(user);
        ConfigLoader.getInstance().refresh();
    }

    private static Calendar at(String date) {
        return DateUtils.parseCalendar("yyyy-MM-dd", date);
    }

    /**
     * Returns the date day days after the start of the week offset weeks from today. For example,
     * weekDay(-1, 2) is the third day of last week.
     */
    private static String weekDay(int offset, int day) {
        Calendar c = at(DayPeriodUtils.getStartDate(Calendar.getInstance(), offset));
        c.add(Calendar.DAY_OF_MONTH, day);
        return DateUtils.format(c, "yyyy-MM-dd");
    }

    @Test
    public void motionWeekShowsTheAccountsStepsAndLevelsAndModeSwitch() throws Exception {
        // Two days this week and one last week. Only the first two count on the opening page.
        rig.server.putMotionDay(PHONE, weekDay(0, 0), 6000, 8000, 200000, 4000);
        rig.server.putMotionDay(PHONE, weekDay(0, 1), 9000, 8000, 300000, 6000);
        rig.server.putMotionDay(PHONE, weekDay(-1, 0), 1234, 8000, 50000, 900);
        StatisticsActivity activity = Robolectric.buildActivity(StatisticsActivity.class).setup().get();
        TextView sum = activity.findViewById(R.id.sum);
        GridView grid = activity.findViewById(R.id.gvData);
        StatisticsDataAdapter cells = (StatisticsDataAdapter) grid.getAdapter();
        // 15000 is 6000 + 9000, this week's two step counts.
        assertTrue(waitFor(() -> "15000 steps".equals(sum.getText().toString()), 5000));
        assertEquals("1", cells.getValue(0));
        // 7500 is the mean of this week's two days.
        assertEquals("7500", cells.getValue(1));
        assertEquals("250", cells.getValue(2));
        TextView label = activity.findViewById(R.id.label);
        assertEquals(StatisticsDateUtils.formatDateRange(weekDay(0, 0), weekDay(0, 6)), label.getText().toString());

        ViewPager pager = activity.findViewById(R.id.statistics_detail);
        // Pages back one week, where only last week's 1234 steps exist.
        pager.setCurrentItem(pager.getCurrentItem() - 1);
        assertTrue(waitFor(() -> "1234 steps".equals(sum.getText().toString()), 5000));

        // Month and year levels relabel the period for the current date; the year label is the
        // year followed by 年.
        activity.findViewById(R.id.rbMonth).performClick();
        assertEquals(StatisticsDateUtils.formatYearMonth(DateUtils.formatNow("yyyy-MM-dd")), label.getText().toString());
        activity.findViewById(R.id.rbYear).performClick();
        assertEquals(DateUtils.formatNow("yyyy") + "年", label.getText().toString());
        // The right button switches to sleep, which hides the step sum and shows the sleep footer.
        activity.findViewById(R.id.btnRight).performClick();
        assertEquals(android.view.View.GONE, sum.getVisibility());
        assertEquals(android.view.View.VISIBLE, activity.findViewById(R.id.rlSleepFooter).getVisibility());
    }

    @Test
    public void happenDateOpensSleepAtWeekLevelOnThatWeek() throws Exception {
        String lastWeek = weekDay(-1, 2);
        rig.server.putSleepDay(PHONE, lastWeek, 92, 22 * 3600);
        // A happen_date extra makes the screen open at sleep week level on the week holding that
        // date, with the data grid hidden.
        Intent intent = new Intent(app(), StatisticsActivity.class).putExtra("happen_date", lastWeek);
        StatisticsActivity activity = Robolectric.buildActivity(StatisticsActivity.class, intent).setup().get();
        TextView label = activity.findViewById(R.id.label);
        assertTrue(waitFor(() -> label.getText().toString()
                .equals(StatisticsDateUtils.formatDateRange(weekDay(-1, 0), weekDay(-1, 6))), 3000));
        assertEquals(android.view.View.GONE, activity.findViewById(R.id.gvData).getVisibility());
        // The loaded sleep week is cached under its Monday-to-Sunday range, so reading the cache
        // confirms which week was fetched.
        StatisticsEntity entity = waitForCache(StatisticsType.SLEEP_WEEK, weekDay(-1, 0), weekDay(-1, 6));
        assertEquals(1, entity.getBestDay());
        // The seeded day is the week's third, hence index 2.
        assertEquals(92f, entity.getScoreDetail().get(2).getScore(), 0.01);
        assertEquals(22 * 3600, entity.getScoreDetail().get(2).getSleepBestTime());
    }

    /**
     * Polls ConfigLoader for up to 5 s. The one-element array lets the lambda hand the found
     * entity out, and null is returned if none appears.
     */
    private StatisticsEntity waitForCache(StatisticsType type, String start, String end) throws Exception {
        StatisticsEntity[] found = new StatisticsEntity[1];
        waitFor(() -> (found[0] = ConfigLoader.getInstance().getStatistics(type, start, end)) != null, 5000);
        return found[0];
    }

    @Test
    public void lastPageLoadsNothingAndOfflineShowsTheNetMessage() throws Exception {
        // A null active network makes the device offline before the activity starts, so the
        // net_unuse toast shows during setup.
        shadowOf((ConnectivityManager) app().getSystemService(android.content.Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        StatisticsActivity activity = Robolectric.buildActivity(StatisticsActivity.class).setup().get();
        assertEquals(app().getString(R.string.net_unuse), ShadowToast.getTextOfLatestToast());
        ViewPager pager = activity.findViewById(R.id.statistics_detail);
        int count = pager.getAdapter().getCount();
        // The pager opens one before its last page, and an attempt to move to the last page leaves
        // it there.
        assertEquals(count - 2, pager.getCurrentItem());
        pager.setCurrentItem(count - 1);
        assertEquals(count - 2, pager.getCurrentItem());
        TextView sum = activity.findViewById(R.id.sum);
        // The condition is never true, so this is a fixed 300 ms pause before checking that the
        // sum is still 0 steps.
        waitFor(() -> false, 300);
        assertEquals("0 steps", sum.getText().toString());
    }

    @Test
    public void periodsPerLevelAndOffset() {
        // 2025-03-05 is a Wednesday, so its week runs from Monday 03-03 to Sunday 03-09.
        Calendar wed = at("2025-03-05");
        assertEquals("2025-03-03", StatisticsDateUtils.getPeriodStart(wed, StatisticsType.MOTION_WEEK, 0));
        assertEquals("2025-03-09", StatisticsDateUtils.getPeriodEnd(wed, StatisticsType.MOTION_WEEK, 0));
        // Offset -1 steps back one whole period: a week here, a month below.
        assertEquals("2025-02-24", StatisticsDateUtils.getPeriodStart(wed, StatisticsType.SLEEP_WEEK, -1));
        assertEquals("2025-02-01", StatisticsDateUtils.getPeriodStart(wed, StatisticsType.MOTION_MONTH, -1));
        assertEquals("2025-02-28", StatisticsDateUtils.getPeriodEnd(wed, StatisticsType.MOTION_MONTH, -1));
        // February 2025 has 28 days, while a week always has 7 periods and a year has 12.
        assertEquals(28, StatisticsDateUtils.getPeriodCount(wed, StatisticsType.MOTION_MONTH, -1));
        assertEquals(7, StatisticsDateUtils.getPeriodCount(wed, StatisticsType.MOTION_WEEK, -3));
        assertEquals(12, StatisticsDateUtils.getPeriodCount(wed, StatisticsType.MOTION_YEAR, 0));
        // Offset -1 at year level is 2024, a leap year, so it has 366 days.
        assertEquals(366, StatisticsDateUtils.getDisplayCount(wed, StatisticsType.SLEEP_YEAR, -1));
        assertEquals("2024-01-01", StatisticsDateUtils.getPeriodStart(wed, StatisticsType.SLEEP_YEAR, -1));
        // A future period (offset 1) yields an empty start date.
        assertEquals("", StatisticsDateUtils.getPeriodStart(wed, StatisticsType.MOTION_WEEK, 1));
        assertEquals("3月3日 - 3月9日", StatisticsDateUtils.formatDateRange("2025-03-03", "2025-03-09"));
        assertEquals("2025年3月", StatisticsDateUtils.formatYearMonth("2025-03-01"));
        // The current week counts as in range and last week does not.
        assertTrue(StatisticsDateUtils.isInRange(weekDay(0, 0), weekDay(0, 6)));
        assertFalse(StatisticsDateUtils.isInRange(weekDay(-1, 0), weekDay(-1, 6)));
    }

    /**
     * Collects onNext values, errors and a "done" marker in one list. It waits until the last
     * entry is "done" or a Throwable, or 5 s pass, then returns whatever arrived. The == check
     * works because the literal "done" is interned, so the marker is the same reference.
     */
    private List<Object> run(StatisticsLoader loader) throws Exception {
        List<Object> events = new ArrayList<>();
        Observable.create(loader).subscribe(events::add, events::add, () -> events.add("done"));
        waitFor(() -> !events.isEmpty() && (events.get(events.size() - 1) == "done"
                || events.get(events.size() - 1) instanceof Throwable), 5000);
        return events;
    }

    @Test
    public void loaderServesTheCacheThenAsksTheServerOnlyWithoutOne() throws Exception {
        String monday = weekDay(0, 0);
        rig.server.putMotionDay(PHONE, monday, 4321, 8000, 1000, 10);
        // The first load yields a single event and leaves the entity in ConfigLoader's cache under
        // the same type, date and key.
        List<Object> first = run(new StatisticsLoader(StatisticsType.MOTION_WEEK, monday, "k"));
        assertEquals(1, first.size());
        StatisticsEntity cached = ConfigLoader.getInstance().getStatistics(StatisticsType.MOTION_WEEK, monday, "k");
        assertEquals(4321, cached.getSteps());
        List<Object> second = run(new StatisticsLoader(StatisticsType.MOTION_WEEK, monday, "k"));
        // The second load is served from the cache: the very same instance, not a copy fetched
        // again.
        assertSame(cached, second.get(0));

        List<Object> bad = run(new StatisticsLoader(StatisticsType.MOTION_WEEK, "not-a-date", "k"));
        // An unparsable date comes back through onError as an ApiException with code 1006.
        assertEquals(1006, ((ApiException) bad.get(0)).getCode());

        shadowOf((ConnectivityManager) app().getSystemService(android.content.Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        List<Object> offline = new ArrayList<>();
        // While offline, a sleep load emits nothing, at least at once, and caches nothing.
        Observable.create(new StatisticsLoader(StatisticsType.SLEEP_WEEK, monday, "k")).subscribe(offline::add);
        assertTrue(offline.isEmpty());
        assertNull(ConfigLoader.getInstance().getStatistics(StatisticsType.SLEEP_WEEK, monday, "k"));
    }
}
