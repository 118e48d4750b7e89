package com.yf.smart.weloopx.event;

/**
 * The located city differs from the weather city: ask whether to switch.
 */
public class CityChangeConfirmEvent {}
