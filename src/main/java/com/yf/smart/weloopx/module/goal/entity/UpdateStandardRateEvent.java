package com.yf.smart.weloopx.module.goal.entity;

/**
 * Posted when newer goal-achievement rates were fetched.
 */
public class UpdateStandardRateEvent {
}
