/*
 * Drops notification events by their text: an event whose message contains any blocked keyword is
 * dropped by returning null. Events posted by this app's own package are also dropped when their
 * text contains "!!!" or the seven-space marker. Ignored events pass through untouched.
 */
package com.yf.gattlib.notification;

import android.content.Context;

import com.yf.gattlib.core.ContextHolder;
import com.yf.lib.log.Logger;

public class ContentFilter implements NotificationFilter {
    private static final String TAG = Logger.makeTag(new String[]{"GattServer", "MsgFilter"});
	private final String placeholder = "";
    private final String blankMarker = "       ";


	private String[] blockedKeywords = {};
	private Context context;
	private String packageName;
	
	public ContentFilter() {
		context = ContextHolder.getInstance().getContext();
		packageName = context.getPackageName();
	}	
	
	public void setBlockedKeywords(String[] blockedKeywords) {
		this.blockedKeywords = blockedKeywords;
	}


	@Override
	public NotificationEvent filter(NotificationEvent e) {
		if (NotificationEvent.isIgnored(e)) {
			return e;
		} else {
			String message = e.message.message;
			for (String kw : blockedKeywords) {
				if (message.contains(kw)) {
					return null;
				}
			}
			// Until setBlockedKeywords is called the keyword array is empty, so only this
			// own-package check can drop an event.
			if (e.source.getPackageName().equals(packageName)) {
                Logger.verbose(TAG, packageName + ", msgContent:" + message);
				if (message.contains("!!!") || message.contains(blankMarker)) {
					return null;
				}
			}
			return e;
		}
	}

}
