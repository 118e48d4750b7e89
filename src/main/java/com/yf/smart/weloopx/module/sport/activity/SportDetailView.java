package com.yf.smart.weloopx.module.sport.activity;

import com.yf.smart.weloopx.module.sport.entity.SportRecord;

/**
 * The sport detail screen as its presenter sees it.
 */
public interface SportDetailView {

    SportRecord getSportEntity();

    void setSportEntity(SportRecord entity);

    void showError2(int errCode);

    void hideProgress();
}
