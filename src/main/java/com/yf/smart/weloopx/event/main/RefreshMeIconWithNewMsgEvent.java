/*
 * Event with no payload, posted through BaseEvent to signal new messages.
 */
package com.yf.smart.weloopx.event.main;

import com.yf.lib.event.BaseEvent;

public class RefreshMeIconWithNewMsgEvent extends BaseEvent{

}
