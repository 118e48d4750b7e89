/*
 * Supplies daily goal-completion rates to a calendar view. refresh sets the selectable date range,
 * takes the locally stored standard-rate entity and starts an asynchronous server fetch that is
 * merged into it. It then asks the view to draw at once with the local data. getRate answers per
 * date: today is computed live from step count against goal, and other days come from the entity.
 * load must run before getRate, because refresh sets the today field that getRate reads.
 */
package com.yf.smart.weloopx.module.goal.presenter;

import android.text.TextUtils;

import com.yf.lib.crypto.DateUtils;
import com.yf.lib.event.EventBus;
import com.yf.lib.log.Logger;
import com.yf.smart.weloopx.core.model.AppSettingsModel;
import com.yf.smart.weloopx.core.model.DataCallback;
import com.yf.smart.weloopx.core.model.UserManager;
import com.yf.smart.weloopx.core.model.entity.device.DailyGainEntity;
import com.yf.smart.weloopx.core.model.entity.device.StandardRateEntity;
import com.yf.smart.weloopx.module.base.net.NetworkBase;
import com.yf.smart.weloopx.module.goal.entity.UpdateStandardRateEvent;

import java.util.Calendar;
import java.util.Date;

public class StandardRatePresenter extends NetworkBase {
    private StandardRateView view;
    private StandardRateEntity standardRate;
    private String today;

    public StandardRatePresenter(StandardRateView view) {
        this.view = view;
    }

    public void load() {
        refresh();
    }

    private void refresh() {
        String currentDate = UserManager.getInstance().getSavedDate();
        // today is stored in DATE_FORMAT so that getRate can compare it with a formatted date
        // string.
        today = DateUtils.formatNow(DateUtils.DATE_FORMAT);
        if (TextUtils.isEmpty(currentDate)) {
            currentDate = today;
        }

        // The default upper bound is tomorrow at the current time of day.
        Calendar maxDate = Calendar.getInstance();
        maxDate.add(Calendar.DAY_OF_MONTH, 1);

        Calendar instance = DateUtils.parseCalendar(DateUtils.DATE_FORMAT,currentDate);
        // When the saved start date lies beyond tomorrow, the upper bound becomes that date plus
        // the user's offset days instead.
        if(instance.after(maxDate)) {
            Logger.info("CalendarPresent", "current day small than today");
            maxDate = Calendar.getInstance();
            maxDate.setTime(instance.getTime());
            maxDate.add(Calendar.DAY_OF_MONTH, UserManager.getInstance().getOffsetDays());
        }
        Logger.verbose("CalendarPresent", DateUtils.format(maxDate, "yyyy-MM-dd HH:mm:ss") + ", " + DateUtils.format(instance, "yyyy-MM-dd HH:mm:ss"));

        view.setDateRange(instance.getTime(), maxDate.getTime());

        standardRate = UserManager.getInstance().getStandardRate();

        Logger.info("CalendarPresent", "local standardRate: " + standardRate);

        // The fetch is asynchronous, so showData below uses the local entity; fresher data is
        // announced later through UpdateStandardRateEvent.
        syncStandardRate();

        view.showData();
    }

    private void syncStandardRate() {
        // Skipped while a device sync is in progress; the local entity stays as it is.
        if(UserManager.getInstance().getSyncState().isSyncing()) {
            Logger.info("CalendarPresent", "calendar sync");
            return;
        }

        long[] range = DateUtils.getCurrentRangeMs();
        UserManager.getInstance().fetchStandardRate(range[0], new DataCallback<StandardRateEntity>() {

            @Override
            public void onSuccess(final StandardRateEntity data) {
                if(standardRate == null) {
                    standardRate = data;
                } else {
                    // If the local rate at the range start is higher than the fetched one, the
                    // fetched array's last entry is overwritten with the local value before
                    // merging, so the merge never lowers it. Example: local 80 and server 60 sets
                    // that entry to 80.
                    if(standardRate.getRateByTimestampMs(range[0]) > data.getRateByTimestampMs(range[0])) {
                        data.getStandardRate()[data.getStandardRate().length - 1] =  standardRate.getRateByTimestampMs(range[0]);
                    }
                    standardRate.add(data);
                }

                // Posted both when the fetched entity replaces a null local one and when it is
                // merged.
                EventBus.getInstance().post(new UpdateStandardRateEvent());

                Logger.info("CalendarPresent", "update standard rate entity success.");
            }

            @Override
            public void onError(final int code, String e) {

                // Failures are only logged; the local entity keeps serving getRate.
                Logger.info("CalendarPresent", "onError:\n" + code + "\n");
            }
        });
    }

    public float getRate(Date date) {
        if(today.equals(DateUtils.format(date, DateUtils.DATE_FORMAT))) {
            DailyGainEntity dailyGain = AppSettingsModel.getInstance().getDailyGain(today);
            float standardRate = 0f;
            // Example: 5000 steps against a goal of 8000 gives 62.5. An invalid gain or a zero
            // goal yields 0, which also avoids dividing by zero.
            if(DailyGainEntity.isValid(dailyGain) && dailyGain.getGoal() > 0) {
                standardRate = dailyGain.getStepCount() * 1.0f / dailyGain.getGoal() * 100.0f;
            }

            return standardRate;
        }

        // Dates other than today read from the entity, or get 0 when no entity is loaded yet.
        if(null != standardRate) {
            return standardRate.getRateByTimestampMs(date.getTime());
        }

        return 0f;
    }
}
