/*
 * Drops a type-0 event by returning null when its content and message equal the last passed
 * event's and fewer than 10 seconds have gone by.
 */
package com.yf.gattlib.notification;

import android.text.TextUtils;

public class DuplicateFilter implements NotificationFilter {

	private String lastSource;
	private NotifyMessage lastMessage;

	private long lastTime;

	@Override
	public NotificationEvent filter(NotificationEvent e) {
		if (e.message != null && e.type == 0) {
			// The timer restarts only when an event passes: repeats at 0s and 9s drop the 9s one,
			// while one at 10s passes.
			if ((!TextUtils.equals(lastSource, e.content)) || lastMessage == null || (!e.message
					.equals(lastMessage)) || lastTime + 10 * 1000 <= System.currentTimeMillis()) {
				lastSource = e.content;
				lastMessage = e.message;
				lastTime = System.currentTimeMillis();
			} else {
				e = null;
			}
		}

		return e;
	}

}
