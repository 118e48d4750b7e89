package com.yf.smart.weloopx.module.goal.presenter;

import com.yf.smart.weloopx.core.model.entity.device.DailyCacheEntity;

/**
 * What DailyDataPresenter reports: a day's data, or that it has none.
 */
public interface DailyDataView {

    void showData(DailyCacheEntity entity);

    void showNetworkTip();

    void showNoData();
}
