/*
 * Opens the newer and the older sleep-detail screens on one fixed night and checks the total,
 * stage percentages and durations they print, then the sleep guide's step sequence. The night
 * lasts 27000 s, so 1080, 19440 and 6480 s of wake, light and deep sleep give 4%, 72% and 24%. The
 * newer screen must pass its happen_date extra on unchanged to the statistics screen it opens.
 */
package com.yf.smart.weloopx.goal;

import android.content.Intent;
import android.widget.TextView;

import com.yf.lib.sport.entities.daily.ActivityEntity;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.module.goal.activity.NewSleepViewActivity;
import com.yf.smart.weloopx.module.goal.activity.SleepViewActivity;
import com.yf.smart.weloopx.module.goal.presenter.SleepGuideView;
import com.yf.smart.weloopx.module.goal.presenter.SleepPresenter;
import com.yf.smart.weloopx.module.statistic.activity.StatisticsActivity;
import com.yf.smart.weloopx.util.ChartBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import static com.yf.smart.weloopx.AppHost.app;
import static com.yf.smart.weloopx.AppHost.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SleepViewTest {

    private static ActivityEntity night() {
        Calendar c = Calendar.getInstance();
        // A fixed local start at 23:30; the end set below is this start plus the 27000 s duration.
        c.set(2025, Calendar.MARCH, 4, 23, 30, 0);
        ActivityEntity e = new ActivityEntity();
        e.setStartTimestampInSecond(c.getTimeInMillis() / 1000);
        e.setEndTimestampInSecond(c.getTimeInMillis() / 1000 + 27000);
        e.setDurationInSecond(27000);
        e.setWakeTimesInSecond(1080);
        e.setLsTimesInSecond(19440);
        e.setDsTimesInSecond(6480);
        // The graph is stored as the string form of an int array, as Arrays.toString prints it.
        e.setGraphValue(Arrays.toString(new int[]{0, 1, 60, 2, 168, 1, 400, 0, 418, 1}));
        return e;
    }

    @Test
    public void newSleepScreenShowsTheNightAndOpensItsWeekInStatistics() throws Exception {
        Intent intent = new Intent(app(), NewSleepViewActivity.class)
                .putExtra("DATA_ENTITY", night()).putExtra("happen_date", "2025-03-05");
        NewSleepViewActivity a = Robolectric.buildActivity(NewSleepViewActivity.class, intent).setup().get();
        // 27000 s gives 7h30m in total.
        assertEquals("7h30m", text(a, R.id.tvTotalValue));
        assertEquals(app().getString(R.string.excellent), text(a, R.id.tvTouchValue));
        assertEquals("24%", text(a, R.id.tvDeepSleepValue));
        assertEquals("72%", text(a, R.id.tvLightValue));
        assertEquals("4%", text(a, R.id.tvAwakeValue));
        // Deep 6480 s is 1h48min and awake 1080 s is 18min.
        assertEquals("1h48min", text(a, R.id.tvDeepSleepValueTime));
        assertEquals("18min", text(a, R.id.tvAwakeValueTime));
        assertEquals(ChartBuilder.formatTime(night().getStartTimestampInSecond()), text(a, R.id.tv_startime));
        // The start is formatted in local time, matching the 23:30 set on the calendar.
        assertEquals("23:30", text(a, R.id.tv_startime));
        a.findViewById(R.id.btnRight).performClick();
        Intent next = nextStarted(1000);
        assertEquals(StatisticsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("2025-03-05", next.getStringExtra("happen_date"));
    }

    @Test
    public void olderSleepScreenDrawsItsCurve() {
        Intent intent = new Intent(app(), SleepViewActivity.class).putExtra("DATA_ENTITY", night());
        SleepViewActivity a = Robolectric.buildActivity(SleepViewActivity.class, intent).setup().get();
        assertEquals("7h30m", text(a, R.id.tvTotalValue));
        assertEquals("24%", text(a, R.id.tvDeepSleepValue));
        a.findViewById(R.id.vTotalWrap).performClick();
        // Running the main looper's queued tasks lets the fragment work posted by the click finish
        // before the fragments are counted.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(1, a.getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void sleepGuideRunsItsTwoStepsOnce() {
        List<Integer> steps = new ArrayList<>();
        SleepGuideView view = steps::add;
        SleepPresenter presenter = new SleepPresenter(view);
        presenter.checkGuide();
        presenter.finishGuideStep();
        presenter.finishGuideStep();
        new SleepPresenter(view).checkGuide();
        // Four calls on two presenters must yield exactly [1, 2], so the guide cannot show its
        // steps again for a new presenter.
        assertEquals(Arrays.asList(1, 2), steps);
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
