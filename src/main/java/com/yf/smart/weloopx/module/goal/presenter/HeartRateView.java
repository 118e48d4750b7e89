package com.yf.smart.weloopx.module.goal.presenter;

import com.yf.smart.weloopx.module.goal.entity.HeartRateData;

/**
 * What HeartRatePresenter reports: a day's valid heart rates.
 */
public interface HeartRateView {

    void showData(HeartRateData data);
}
