package com.yf.smart.weloopx.module.goal.presenter;

/**
 * Shows a step (1 or 2) of the sleep screen's guide.
 */
public interface SleepGuideView {

    void showGuide(int step);
}
