/*
 * Shows one day's cached daily data in a view and keeps it current by observing the app settings
 * model. start registers this presenter as an observer, then shows the cached entry if its gain
 * entity is valid. Otherwise it shows the no-data state, plus a network tip when offline. update
 * then redraws on changes that concern this date. Each start should be paired with stop, because
 * the observer stays registered with the shared model until stop runs.
 */
package com.yf.smart.weloopx.module.goal.presenter;

import com.yf.lib.crypto.DateUtils;
import com.yf.lib.log.Logger;
import com.yf.smart.weloopx.core.model.AppSettingsModel;
import com.yf.smart.weloopx.core.model.entity.device.DailyCacheEntity;
import com.yf.smart.weloopx.core.model.entity.device.DailyGainEntity;
import com.yf.smart.weloopx.module.base.net.NetworkBase;
import com.yf.smart.weloopx.util.NetworkUtils;

import java.util.Observable;
import java.util.Observer;

public class DailyDataPresenter extends NetworkBase implements Observer {

    DailyDataView view;
    String happenDate;

    public DailyDataPresenter(DailyDataView view, String happenDate) {
        Logger.debug("DailyDataPresenter",
            " onAttach() DailyDataView happenDate " + happenDate);

        this.view = view;
        this.happenDate = happenDate;
    }

    @Override
    public void update(Observable o, Object arg) {

        Logger.warn("DailyDataPresenter","happenDate="+happenDate+"  update="+arg);

        // A null date turns every notification into a no-op.
        if(happenDate == null) {
            return ;
        }

        if(arg != null) {
            final DailyCacheEntity dailyCacheEntity = (DailyCacheEntity) arg;
            final DailyGainEntity dailyGainEntity = dailyCacheEntity.getDailyGainEntity();
            // Pushed entries for other days are ignored. The gain timestamp is formatted with
            // DATE_FORMAT and compared as a string with happenDate, so happenDate must use that
            // same format.
            if (dailyGainEntity != null && happenDate.equals(DateUtils.formatTimestamp(DateUtils.DATE_FORMAT, dailyGainEntity.getHappenDate()))) {
                view.showData(dailyCacheEntity);
            }
        } else {
            // A null argument means reload from the cache; the result is passed on even when it is
            // null.
            DailyCacheEntity dailyCacheEntity = AppSettingsModel.getInstance().getDailyCache(happenDate);
            view.showData(dailyCacheEntity);
        }
    }

    public void start() {

        // Registering before reading the cache means a change posted after the read still reaches
        // update.
        AppSettingsModel.getInstance().registerObserver(this);

        DailyCacheEntity dailyCacheEntity = AppSettingsModel.getInstance().getDailyCache(happenDate);
        if (dailyCacheEntity != null && DailyGainEntity.isValid(dailyCacheEntity.getDailyGainEntity())) {
            view.showData(dailyCacheEntity);
        } else {
            if (!NetworkUtils.hasNetwork()) {
                view.showNetworkTip();
            }
            view.showNoData();
        }
    }

    public void stop() {
        AppSettingsModel.getInstance().unregisterObserver(this);
    }


}
