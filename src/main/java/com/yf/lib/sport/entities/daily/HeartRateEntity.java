package com.yf.lib.sport.entities.daily;

/**
 * The core heart-rate entity under the name the sport library uses.
 */
public class HeartRateEntity extends com.yf.smart.weloopx.core.model.entity.device.HeartRateEntity {
}
