package com.yf.smart.weloopx.module.sport.presenter;

import com.yf.smart.weloopx.module.sport.model.SportDetailData;

/**
 * The run detail screen as RunningDetailPresenter sees it.
 */
public interface SportDetailListener {

    void showDetail(SportDetailData detail);

    void scrollToPaceCircle(int index);
}
