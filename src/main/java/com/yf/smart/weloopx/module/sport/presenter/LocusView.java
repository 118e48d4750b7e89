/*
 * Callbacks LocusPresenter uses to update the locus page with the selected point, the texts for
 * speed, distance and heart rate, and guide steps.
 */
package com.yf.smart.weloopx.module.sport.presenter;

import com.yf.smart.weloopx.module.sport.entity.LocusPoint;

/**
 * The locus page as LocusPresenter sees it.
 */
public interface LocusView {

    void showGuide(int step);

    void showLocusPoint(LocusPoint point);

    void showSpeed(String speed);

    void showDistance(String distance);

    void showHeartRate(String heartRate);
}
