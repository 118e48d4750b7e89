/*
 * Drives a statistics detail screen: a pager of date periods, a period label, a step total, a grid
 * of motion figures and a sleep chart. The constructor binds the views, moves the reference
 * calendar forward to the user's register date if today is earlier, and starts a presenter that
 * reports back through showData. setType installs a fresh pager adapter and shows either the
 * motion widgets or the sleep footer. Each page selection computes a period from the calendar,
 * type and page offset, blanks the display and asks the presenter to load that period. showData
 * keeps only a result whose level and first date match the current selection.
 */
package com.yf.smart.weloopx.module.statistic.view;

import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yf.lib.crypto.DateUtils;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.util.DayPeriodUtils;
import com.yf.smart.weloopx.core.model.entity.statistics.StatisticsEntity;
import com.yf.smart.weloopx.core.model.entity.statistics.StatisticsMotionDetailEntity;
import com.yf.smart.weloopx.core.model.entity.statistics.StatisticsType;
import com.yf.smart.weloopx.core.model.UserManager;
import com.yf.smart.weloopx.module.statistic.adapter.StatisticsDataAdapter;
import com.yf.smart.weloopx.module.statistic.adapter.StatisticsPagerAdapter;
import com.yf.smart.weloopx.module.statistic.util.StatisticsDateUtils;
import com.yf.smart.weloopx.module.statistic.presenter.StatisticsPresenter;
import com.yf.smart.weloopx.module.statistic.presenter.StatisticsView;
import com.yf.smart.weloopx.module.statistic.widget.SleepDetailChartView;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

public class StatisticsDetailView implements StatisticsView {
    private android.support.v4.view.ViewPager pager;
    private TextView labelView;
    private StatisticsPagerAdapter pagerAdapter;
    private GridView grid;
    private StatisticsDataAdapter gridAdapter;
    private SparseArray<String> gridValues = new SparseArray<>();
    private TextView sumView;
    private volatile StatisticsType statisticsType;
    private SleepDetailChartView chartView;
    private RelativeLayout footer;
    /**
     * Starts at 1, and onPageSelected returns before loading anything when the page's offset is 1,
     * so this value means no period is being shown.
     */
    private volatile int selectedIndex = 1;
    private Calendar calendar = Calendar.getInstance();
    private FragmentManager fragmentManager;
    private StatisticsPresenter dataPresenter;
    private final String stepsFormat, thousandStepsFormat;

    public StatisticsDetailView(AppCompatActivity activity) {
        try {
            // The register date must be in yyyy-MM-dd form; on a parse failure the stack trace is
            // printed and the calendar stays at the current time.
            Date registerDate = DateUtils.parse(UserManager.getInstance().getRegisterDate(), "yyyy-MM-dd");
            if (calendar.getTime().before(registerDate)) {
                calendar.setTime(registerDate);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        pager = (android.support.v4.view.ViewPager) activity.findViewById(R.id.statistics_detail);
        grid = (GridView) activity.findViewById(R.id.gvData);
        labelView = (TextView) activity.findViewById(R.id.label);
        sumView = (TextView) activity.findViewById(R.id.sum);
        chartView = (SleepDetailChartView) activity.findViewById(R.id.detailView);
        footer = (RelativeLayout) activity.findViewById(R.id.rlSleepFooter);
        gridAdapter = new StatisticsDataAdapter(activity);
        gridAdapter.setValues(gridValues);
        grid.setAdapter(gridAdapter);
        stepsFormat = activity.getString(R.string.statistics_steps);
        thousandStepsFormat = activity.getString(R.string.statistics_thousand_steps);
        pager.addOnPageChangeListener(new DetailPageChangeListener());
        pager.setOffscreenPageLimit(1);
        fragmentManager = activity.getSupportFragmentManager();
        // This object is passed to the presenter as its StatisticsView, so loaded data comes back
        // through showData.
        dataPresenter = new StatisticsPresenter(this);
        dataPresenter.start();
    }

    /**
     * Each call builds a new adapter, so pages from the previous type are dropped; startIndex goes
     * straight to the adapter's update.
     */
    public void setType(StatisticsType statisticsType, final int startIndex) {
        this.statisticsType = statisticsType;
        pagerAdapter = new StatisticsPagerAdapter(fragmentManager);
        pagerAdapter.update(statisticsType, startIndex);
        pager.setAdapter(pagerAdapter);
        if (statisticsType.isMotion()) {
            footer.setVisibility(View.GONE);
            grid.setVisibility(View.VISIBLE);
            sumView.setVisibility(View.VISIBLE);
        } else {
            footer.setVisibility(View.VISIBLE);
            grid.setVisibility(View.GONE);
            sumView.setVisibility(View.GONE);
        }
        // The last page is bounced back by the listener when there are more than two pages, so
        // count - 2 is the last page that can stay selected, e.g. 5 pages gives item 3.
        pager.setCurrentItem(pager.getAdapter().getCount() - 2);
    }

    private void showMotionData(final StatisticsEntity entity) {
        String sum;
        // Totals above 100000 are shown in thousands with one decimal: 123456 / 100 = 1234.56,
        // rounded to 1235, divided by 10 gives 123.5; negative totals show as 0.
        if (entity.getSteps() > 100000) {
            float thousand = (float) Math.round(entity.getSteps() / 100f) / 10;
            sum = String.format(thousandStepsFormat, thousand);
        } else if (entity.getSteps() < 0) {
            sum = String.format(stepsFormat, 0);
        } else {
            sum = String.format(stepsFormat, entity.getSteps());
        }
        sumView.setText(sum);
        StatisticsMotionDetailEntity detail = entity.getMotionDetailEntity();
        // With no detail entity, every grid cell is cleared rather than left holding the previous
        // period's figures.
        if (detail == null) {
            gridValues.clear();
            gridAdapter.notifyDataSetChanged();
            return;
        }
        gridValues.put(0, detail.getStandardDays() + "");
        gridValues.put(1, detail.getAvgStep() + "");
        // Calories are divided by 1000 and rounded, so 1500 becomes 2; the sport calorie below
        // uses integer division instead, so 2999 becomes 2.
        gridValues.put(2, Math.round(detail.getAvgCalorie() / 1000f) + "");
        // Activity count and duration add up running, riding, anaerobic and swim values.
        int runCount = detail.getRunningCount() + detail.getRidingCount() + detail.getAnaerobicCount() + detail.getSwimCount();
        gridValues.put(3, runCount + "");
        String timeSum = DateUtils.formatTime(detail.getRunningTime() + detail.getAnaerobicTime() + detail.getRidingTime() + detail.getSwimTime(), "hh:mm", "h:m");
        // The formatter's "--" result is shown as "0".
        timeSum = timeSum.equals("--") ? "0" : timeSum;
        gridValues.put(4, timeSum);
        int calorie = detail.getSportCalorie();
        if (calorie < 0) {
            gridValues.put(5, "");
        } else {
            gridValues.put(5, calorie / 1000 + "");
        }
        gridAdapter.notifyDataSetChanged();
    }


    /**
     * Required by StatisticsView; intentionally does nothing here.
     */
    @Override
    public void onDateChanged(int gravity) {

    }

    /**
     * Only acts after setType has created an adapter and only for level-2 types; DayPeriodUtils
     * maps the date to a page relative to the calendar and page count.
     */
    public void selectDate(String date) {
        if (TextUtils.isEmpty(date)) {
            return;
        }
        if (pager == null || null == pagerAdapter) {
            return;
        }
        if (statisticsType.getLevel() != 2) {
            return;
        }
        pager.setCurrentItem(DayPeriodUtils.getPagePosition(calendar, date, pagerAdapter.getCount()));
    }

    @Override
    public void showData(StatisticsEntity results) {
        // Results that fail isDataValid are dropped without changing the display.
        if (isDataValid(results)) {
            if (statisticsType.isMotion()) {
                showMotionData(results);
            } else {
                // The chart scale comes from getDisplayCount for the selected period, the same
                // value used when the chart is blanked on page change.
                chartView.setData(results.getBestDay(), results.getGoodDay(), results.getNormalDay(), results.getPoorDay(),
                        StatisticsDateUtils.getDisplayCount(calendar, statisticsType, selectedIndex));
            }
        }
    }

    public void refresh() {
        if (dataPresenter != null) {
            dataPresenter.refresh();
        }
    }

    //容错处理
    private synchronized boolean isDataValid(StatisticsEntity result) {
        // Rejects a result whose level differs from the current type or whose first date differs
        // from the selected period's start, e.g. a response for a period the user has already
        // paged away from.
        if (result == null) {
            return false;
        }
        if (result.getDateLevel() != statisticsType.getLevel()) {
            return false;
        }
        final String startDate = StatisticsDateUtils.getPeriodStart(calendar, statisticsType, selectedIndex);
        return startDate.equals(result.getFirstDate());
    }

    private final class DetailPageChangeListener implements android.support.v4.view.ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float offset, int offsetPx) {

        }

        @Override
        public void onPageSelected(int position) {
            // With more than two pages, the first and last pages are never kept: selection moves
            // to the neighbour, and that selection comes back through this method.
            int count = pager.getAdapter().getCount();
            if (count > 2 && position == 0) {
                pager.setCurrentItem(position + 1);
                return;
            }
            if (count > 2 && position == count - 1) {
                pager.setCurrentItem(position - 1);
                return;
            }
            if (pagerAdapter == null) {
                selectedIndex = 1;
            } else {
                // Without an adapter the offset falls back to 1, which stops the method below.
                selectedIndex = pagerAdapter.getDateOffset(position);
            }
            if (selectedIndex == 1) {
                return;
            }
            final String startDate = StatisticsDateUtils.getPeriodStart(calendar, statisticsType, selectedIndex);
            final String endDate = StatisticsDateUtils.getPeriodEnd(calendar, statisticsType, selectedIndex);
            String label;
            // Level 2 labels a start-to-end range, level 3 a year and month, any other level just
            // the year.
            if (statisticsType.getLevel() == 2) {
                label = StatisticsDateUtils.formatDateRange(startDate, endDate);
            } else if (3 == statisticsType.getLevel()) {
                label = StatisticsDateUtils.formatYearMonth(startDate);
            } else {
                label = StatisticsDateUtils.formatYear(startDate);
            }
            labelView.setText(label);
            // The step total, grid and chart are blanked before loading so the previous period's
            // values are not shown while the new data is pending.
            sumView.setText(String.format(stepsFormat, 0));
            gridValues.clear();
            gridAdapter.notifyDataSetChanged();
            chartView.setData(0, 0, 0, 0, StatisticsDateUtils.getDisplayCount(calendar, statisticsType, selectedIndex));
            // The result arrives through showData, where isDataValid checks it against this same
            // start date.
            dataPresenter.loadData(statisticsType, startDate, endDate);
        }

        @Override
        public void onPageScrollStateChanged(int i) {
            // State 0 is the idle state; the pager is clickable only when no scroll or settle is
            // in progress.
            if (0 == i) {
                pager.setClickable(true);
            } else {
                pager.setClickable(false);
            }
        }
    }
}
