package com.yf.smart.weloopx.module.goal.presenter;

import java.util.Date;

/**
 * What StandardRatePresenter reports: the calendar's date range, and that its rates are ready.
 */
public interface StandardRateView {

    void setDateRange(Date start, Date end);

    void showData();
}
