package com.yf.smart.weloopx.event;

/**
 * Ask for an app-version check.
 */
public class QueryVersionEvent {}
