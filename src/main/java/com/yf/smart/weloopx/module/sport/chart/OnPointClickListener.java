package com.yf.smart.weloopx.module.sport.chart;

/**
 * Told which point of a series was tapped.
 */
public interface OnPointClickListener {
    void onPointClisck(Point point);
}
