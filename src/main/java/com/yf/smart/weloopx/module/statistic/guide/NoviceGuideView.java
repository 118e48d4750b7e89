package com.yf.smart.weloopx.module.statistic.guide;

/**
 * Told when a statistics guide is due.
 */
public interface NoviceGuideView {

    void onNoviceGuideReady(int targetId);
}
