package com.yf.smart.weloopx.event.third;

/**
 * Asks the QQ entry page to start the QQ sign-in.
 */
public class RequestQqAuthEvent {
}
