package com.yf.lib.event;

/**
 * Base type of the app's bus events.
 */
public class BaseEvent {
}
