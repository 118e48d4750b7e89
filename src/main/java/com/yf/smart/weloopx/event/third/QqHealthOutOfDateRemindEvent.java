package com.yf.smart.weloopx.event.third;

/**
 * The QQ Health authorisation has expired.
 */
public class QqHealthOutOfDateRemindEvent {}
