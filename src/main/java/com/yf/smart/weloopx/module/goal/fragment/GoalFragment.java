/*
 * Today's daily-goal tab. When its view is created it fixes today's date and builds four
 * presenters (daily data, heart rate, goal rates and sync) that report back through the view
 * interfaces this fragment implements. Each resume reloads everything and asks for an automatic
 * sync if the last one is older than AUTO_SYNC_MINUTES; a successful sync reloads again. Presenter
 * callbacks may arrive on any thread, so each goes through onMain, which runs it on the main
 * thread and drops it once the view is gone. The fragment is on the event bus from onCreateView to
 * onDestroyView.
 */
package com.yf.smart.weloopx.module.goal.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.yf.lib.crypto.DateUtils;
import com.yf.lib.event.EventBus;
import com.yf.lib.log.Logger;
import com.yf.lib.squareup.otto.Subscribe;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.core.model.entity.device.DailyCacheEntity;
import com.yf.smart.weloopx.core.model.entity.device.DailyGainEntity;
import com.yf.smart.weloopx.module.base.sync.LoginEventBus;
import com.yf.smart.weloopx.module.goal.entity.HeartRateData;
import com.yf.smart.weloopx.module.goal.entity.UpdateStandardRateEvent;
import com.yf.smart.weloopx.module.goal.presenter.DailyDataPresenter;
import com.yf.smart.weloopx.module.goal.presenter.DailyDataView;
import com.yf.smart.weloopx.module.goal.presenter.HeartRatePresenter;
import com.yf.smart.weloopx.module.goal.presenter.HeartRateView;
import com.yf.smart.weloopx.module.goal.presenter.StandardRatePresenter;
import com.yf.smart.weloopx.module.goal.presenter.StandardRateView;
import com.yf.smart.weloopx.module.goal.presenter.SyncDataPresenter;
import com.yf.smart.weloopx.module.goal.presenter.SyncDataView;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * The main screen's "Daily goal" tab: today's steps, distance, calories and goal share, heart
 * rates and goal achievement of the last days, and the automatic sync with the watch.
 */
public class GoalFragment extends Fragment implements DailyDataView, HeartRateView, StandardRateView, SyncDataView {

    private static final String TAG = "GoalFragment";
    /** A sync starts when the last one is at least this old. */
    public static final int AUTO_SYNC_MINUTES = 30;
    /**
     * Number of days, ending with today, listed in the rate line.
     */
    private static final int RATE_DAYS = 7;

    /**
     * Main-thread handler used to post callbacks that arrive on other threads.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Today's date as a DATE_FORMAT string, fixed when the view is made; the daily and heart-rate
     * presenters both load data for it.
     */
    private String happenDate;
    private DailyDataPresenter dailyPresenter;
    private HeartRatePresenter heartRatePresenter;
    private StandardRatePresenter standardRatePresenter;
    private SyncDataPresenter syncPresenter;
    /**
     * Root view; it is null after onDestroyView, which onMain uses to drop late callbacks.
     */
    private View root;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.fragment_daily_goal, container, false);
        happenDate = DateUtils.formatNow(DateUtils.DATE_FORMAT);
        text(R.id.tvGoalDate).setText(happenDate);
        dailyPresenter = new DailyDataPresenter(this, happenDate);
        heartRatePresenter = new HeartRatePresenter(this, happenDate);
        standardRatePresenter = new StandardRatePresenter(this);
        syncPresenter = new SyncDataPresenter(this);
        EventBus.getInstance().register(this);
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        reload();
        // Passes the threshold to the sync presenter, which starts a sync when the last one is at
        // least this many minutes old.
        syncPresenter.checkAutoSync(AUTO_SYNC_MINUTES);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The daily presenter is stopped while the tab is hidden and restarted by reload on
        // resume.
        dailyPresenter.stop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the register in onCreateView, so a destroyed view gets no more rate events.
        EventBus.getInstance().unregister(this);
        syncPresenter.release();
        root = null;
    }

    private void reload() {
        standardRatePresenter.load();
        // stop before start restarts the daily presenter even if it is already running.
        dailyPresenter.stop();
        dailyPresenter.start();
        // The heart-rate line stays hidden until new heart-rate data arrives through showData.
        text(R.id.tvHeartRate).setVisibility(View.GONE);
        heartRatePresenter.load();
    }

    private TextView text(int id) {
        return (TextView) root.findViewById(id);
    }

    /**
     * Runs r at once on the main thread and posts it otherwise. Either way the root check happens
     * when r runs, so a view destroyed in between is skipped.
     */
    private void onMain(Runnable r) {
        Runnable guarded = () -> {
            if (root != null) {
                r.run();
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            guarded.run();
        } else {
            handler.post(guarded);
        }
    }

    @Override
    public void showData(final DailyCacheEntity entity) {
        onMain(() -> {
            if (root == null) {
                return;
            }
            DailyGainEntity gain = entity == null ? null : entity.getDailyGainEntity();
            // A null entity, or a gain that isValid rejects, switches to the no-data view.
            if (!DailyGainEntity.isValid(gain)) {
                showNoData();
                return;
            }
            text(R.id.tvNoData).setVisibility(View.GONE);
            text(R.id.tvNetworkTip).setVisibility(View.GONE);
            root.findViewById(R.id.llDailyData).setVisibility(View.VISIBLE);
            text(R.id.tvSteps).setText(getString(R.string.goal_steps, gain.getStepCount()));
            // Goal share in whole percent, truncated, and a goal of 0 or less shows 0. Example:
            // 4500 steps of a 6000 goal gives 75.
            int share = gain.getGoal() > 0 ? gain.getStepCount() * 100 / gain.getGoal() : 0;
            text(R.id.tvGoalShare).setText(getString(R.string.goal_share, share, gain.getGoal()));
            // The distance is divided by 1000 and formatted with the US locale so the decimal
            // separator is always a dot.
            text(R.id.tvDistance).setText(String.format(Locale.US, getString(R.string.goal_distance), gain.getDistance() / 1000f));
            // Integer division by 1000 drops any remainder of the calorie value.
            text(R.id.tvCalorie).setText(getString(R.string.goal_calorie, gain.getCalorie() / 1000));
            showRates();
        });
    }

    @Override
    public void showNetworkTip() {
        onMain(() -> text(R.id.tvNetworkTip).setVisibility(View.VISIBLE));
    }

    @Override
    public void showNoData() {
        onMain(() -> {
            root.findViewById(R.id.llDailyData).setVisibility(View.GONE);
            text(R.id.tvNoData).setVisibility(View.VISIBLE);
        });
    }

    @Override
    public void showData(final HeartRateData data) {
        onMain(() -> {
            TextView view = text(R.id.tvHeartRate);
            view.setText(getString(R.string.goal_heart_rate, data.getAverage(), data.getMax(), data.getMin()));
            view.setVisibility(View.VISIBLE);
        });
    }

    @Override
    public void setDateRange(Date start, Date end) {
        Logger.debug(TAG, "calendar " + DateUtils.format(start, DateUtils.DATE_FORMAT) + " - "
                + DateUtils.format(end, DateUtils.DATE_FORMAT));
    }

    @Override
    public void showData() {
        onMain(this::showRates);
    }

    @Subscribe
    public void onStandardRateUpdated(UpdateStandardRateEvent event) {
        // The event may be posted from any thread; showData routes the redraw through onMain.
        showData();
    }

    private void showRates() {
        if (root == null) {
            return;
        }
        StringBuilder rates = new StringBuilder();
        Calendar day = Calendar.getInstance();
        // Starts RATE_DAYS minus one days back, so the seven entries end with today.
        day.add(Calendar.DAY_OF_MONTH, 1 - RATE_DAYS);
        for (int i = 0; i < RATE_DAYS; i++) {
            if (i > 0) {
                rates.append(", ");
            }
            rates.append(DateUtils.format(day, "M/d")).append(' ')
                    .append(Math.round(standardRatePresenter.getRate(day.getTime()))).append('%');
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
        text(R.id.tvStandardRate).setText(getString(R.string.goal_standard_rate, rates));
    }

    @Override
    public void onSyncDisconnected() {
        onMain(() -> text(R.id.tvSyncState).setText(R.string.goal_not_connected));
    }

    @Override
    public void onSyncProgress(int resultType, int progress) {
        onMain(() -> text(R.id.tvSyncState).setText(getString(R.string.goal_sync_progress, progress)));
    }

    @Override
    public void onSyncResult(int resultType, int errorCode) {
        onMain(() -> {
            if (root == null) {
                return;
            }
            // Success shows the synced text and reloads all data. Not connected and any other
            // error only change the sync text; the other errors include their code.
            if (errorCode == LoginEventBus.ERROR_NONE) {
                text(R.id.tvSyncState).setText(R.string.goal_synced);
                reload();
            } else if (errorCode == LoginEventBus.ERROR_NOT_CONNECTED) {
                text(R.id.tvSyncState).setText(R.string.goal_not_connected);
            } else {
                text(R.id.tvSyncState).setText(getString(R.string.goal_sync_failed, errorCode));
            }
        });
    }

    @Override
    public void onAutoSyncStart() {
        onMain(() -> text(R.id.tvSyncState).setText(R.string.goal_syncing));
    }
}
