/*
 * Event with no payload, posted through BaseEvent to signal no messages.
 */
package com.yf.smart.weloopx.event.main;

import com.yf.lib.event.BaseEvent;

public class RefreshMeIconWithNoMsgEvent extends BaseEvent{

}
