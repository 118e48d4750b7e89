package com.yf.smart.weloopx.core.model.entity;

/**
 * The sport library's time curve under the name the core entities import.
 */
public class TimeChartViewEntity extends com.yf.lib.sport.entities.ui.TimeChartViewEntity {
}
