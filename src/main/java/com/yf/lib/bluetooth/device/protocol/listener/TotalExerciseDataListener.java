/*
 * Callbacks a totals read reports through: start, the data, finish, timeout, error, and the watch
 * being in running training or riding mode.
 */
package com.yf.lib.bluetooth.device.protocol.listener;

import com.yf.lib.bluetooth.device.protocol.model.TotalExerciseData;

/**
 * Follows a totals read.
 */
public interface TotalExerciseDataListener {

    void onTotalData(TotalExerciseData data);

    void onTimeout();

    void onStart();

    void onFinish();

    void onError();

    void onRunningTraining();

    void onRidingMode();
}
