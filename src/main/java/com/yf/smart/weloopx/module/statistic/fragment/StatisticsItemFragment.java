/*
 * Charts motion or sleep statistics for one period inside the statistics pager. The offset and
 * type come from the arguments set by newInstance, or else from saved state. Offset 1 marks a page
 * with no data: no presenter is created and refreshChart returns early. Otherwise onCreateView
 * inflates the view once and calls refreshChart, which works out the period from
 * StatisticsDateUtils, sets up the chart and asks the presenter to load. The presenter answers
 * through showStatistics or showErrorCode, and onDestroyView stops it.
 */
package com.yf.smart.weloopx.module.statistic.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.yf.lib.crypto.DateUtils;
import com.yf.lib.log.Logger;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.app.BaseFragment;
import com.yf.smart.weloopx.core.model.UserManager;
import com.yf.smart.weloopx.core.model.entity.statistics.MotionItemEntity;
import com.yf.smart.weloopx.core.model.entity.statistics.StatisticsEntity;
import com.yf.smart.weloopx.core.model.entity.statistics.StatisticsType;
import com.yf.smart.weloopx.module.statistic.presenter.StatisticsPresenter;
import com.yf.smart.weloopx.module.statistic.presenter.StatisticsView;
import com.yf.smart.weloopx.module.statistic.util.StatisticsDateUtils;
import com.yf.smart.weloopx.module.statistic.widget.StatisticsChartView;
import com.yf.smart.weloopx.util.NetworkUtils;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.joda.time.LocalDate;

/**
 * 统计项Fragment
 */

public class StatisticsItemFragment extends BaseFragment implements StatisticsView {

    private StatisticsType type = StatisticsType.MOTION_WEEK;
    private Calendar startDate;

    private View rootView;
    /**
     * 1 is the no-data marker and stays in place when no arguments are read.
     */
    private int offset = 1;

    private StatisticsPresenter presenter;
    private StatisticsChartView chartView;

    public static StatisticsItemFragment newInstance(int offset, StatisticsType type) {
        StatisticsItemFragment f = new StatisticsItemFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("offset", offset);
        bundle.putSerializable("type", type);

        f.setArguments(bundle);
        return f;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Logger.log("ItemFragment", "onCreate");

        Bundle tempBundle = getArguments();

        if (tempBundle != null) {
            // When arguments exist they replace the saved state, so the values from newInstance
            // take priority.
            savedInstanceState = tempBundle;
        }

        startDate = Calendar.getInstance();

        try {
            // If the current time is before the register date, the base date moves to the register
            // date. A parse failure leaves it at the current time.
            Date registerDate = DateUtils.parseDate(UserManager.getInstance().getRegisterDate(), "yyyy-MM-dd");
            if (startDate.getTime().before(registerDate)) {
                startDate.setTime(registerDate);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        readArguments(savedInstanceState);

        // Offset-1 pages never get a presenter, so onDestroyView checks presenter for null.
        if (offset == 1) {
            return;
        }

        presenter = new StatisticsPresenter(this);
    }

    private void readArguments(Bundle bundle) {
        if (bundle == null) {
            Logger.log("ItemFragment", "arg is null");
            return;
        }

        // getInt yields 0 for a missing key. Later calls with a null saved state leave the fields
        // unchanged.
        offset = bundle.getInt("offset");
        type = (StatisticsType) bundle.getSerializable("type");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        Logger.log("ItemFragment", "onSaveInstanceState");
        super.onSaveInstanceState(outState);
        outState.putInt("offset", offset);
        outState.putSerializable("type", type);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Logger.log("ItemFragment", "onActivityCreated");

        readArguments(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.log("ItemFragment", "onCreateView");

        readArguments(savedInstanceState);

        // The root view survives onDestroyView, so a page that comes back reuses the same view and
        // chart.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.statistics_item, container, false);
            chartView = (StatisticsChartView) rootView.findViewById(R.id.chart);
        }

        refreshChart();

        return rootView;
    }

    private void refreshChart() {

        if (offset == 1) {
            Logger.log("ItemFragment", "start date or end date is empty");
            return;
        }

        // count is the number of chart slots: 7 at level 2, 12 at level 4, otherwise the month
        // helper's count.
        int count = StatisticsDateUtils.getPeriodCount(startDate, type, offset);
        String startDate = StatisticsDateUtils.getPeriodStart(this.startDate, type, offset);
        String endDate = StatisticsDateUtils.getPeriodEnd(this.startDate, type, offset);
        int maxValue = getChartMaxValue();

        int itemCount = count;

        // For the period that contains today, only the slots up to today are counted as items.
        if (StatisticsDateUtils.isInRange(startDate, endDate)) {
            itemCount = countItems(startDate);
        }

        chartView.setItemsCount(itemCount);
        chartView.setData(count, type, maxValue);

        if (type.isMotion()) {
            chartView.showMotionChart();
        } else {
            chartView.showSleepChart();
        }

        // The presenter is started before the load request is sent.
        presenter.start();
        presenter.loadStatistics(type, startDate, endDate);
    }

    // 统计开始日期到当前日期的项数(按年、月或日)
    private int countItems(String startDate) {

        int end;
        int start;

        LocalDate currentDate = LocalDate.now();
        LocalDate date = new LocalDate(startDate);
        // Level 4 counts months, level 3 days of the month, and any other level days of the week
        // (Monday is 1). For a period starting Monday with today Wednesday, 3 - 1 + 1 gives 3
        // items.
        if (type.getLevel() == 4) {
            end = currentDate.monthOfYear().get();
            start = date.monthOfYear().get();
        } else if (type.getLevel() == 3) {
            end = currentDate.dayOfMonth().get();
            start = date.dayOfMonth().get();
        } else {
            end = currentDate.dayOfWeek().get();
            start = date.dayOfWeek().get();
        }
        return end - start + 1;
    }

    private int getChartMaxValue() {
        if (type.isMotion()) {
            // Motion charts use a fixed upper bound of 18000 at level 4 and 25000 otherwise; sleep
            // charts use 100.
            if (type.getLevel() == 4) {
                return 18000;
            }
            return 25000;
        }
        return 100;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (presenter != null) {
            presenter.stop();
        }
    }

    @Override
    public void showStatistics(StatisticsEntity statisticsEntity) {
        String startDate = StatisticsDateUtils.getPeriodStart(this.startDate, type, offset);

        if (statisticsEntity != null) {

            // Only a response whose first date and level match this page's period changes the
            // chart; any other response is ignored.
            if (statisticsEntity.getFirstDate().equals(startDate)
                    && statisticsEntity.getDateLevel() == type.getLevel()) {
                if (type.isMotion()) {

                    List<MotionItemEntity> items = statisticsEntity.getMotionItemList();

                    if (items != null && !items.isEmpty()) {
                        // For motion data the y-axis maximum comes from the response, replacing
                        // the fixed value set in refreshChart.
                        chartView.setMaxY(statisticsEntity.getMotionDetailEntity().getMaxHighValue());
                        chartView.setMotionItems(items);
                        chartView.showMotionChart();
                    }

                } else {
                    List items = statisticsEntity.getScoreDetail();

                    if (items != null && !items.isEmpty()) {
                        chartView.setSleepItems(items);
                        chartView.showSleepChart();
                    }
                }
            }
        }
    }

    @Override
    public void showErrorCode(int code) {
        // 错误处理
        Context context = getActivity();
        // An error that maps to an empty message shows no toast.
        String msg = NetworkUtils.getErrorMessage(context, code, null);
        if (!TextUtils.isEmpty(msg)) {
            showToast(msg);
        }
    }
}
