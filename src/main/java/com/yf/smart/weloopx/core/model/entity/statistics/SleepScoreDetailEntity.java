package com.yf.smart.weloopx.core.model.entity.statistics;

/**
 * One day's entry of a SleepScoreEntity.
 */
public class SleepScoreDetailEntity {
}
