package com.yf.smart.weloopx.module.statistic.presenter;

import com.yf.smart.weloopx.core.model.entity.statistics.StatisticsEntity;

/**
 * What StatisticsPresenter reports to: the summary (showData) or a chart page (showStatistics).
 */
public interface StatisticsView {

    default void showData(StatisticsEntity entity) {
    }

    default void onDateChanged(int gravity) {
    }

    default void showStatistics(StatisticsEntity entity) {
    }

    default void showErrorCode(int code) {
    }
}
