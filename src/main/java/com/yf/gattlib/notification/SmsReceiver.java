/*
 * Turns an incoming SMS broadcast into a NotifyMessage and sends it through MessageBroadcaster.
 * onReceive checks the static on switch and the per-instance white-app result, extracts the PDUs
 * and joins the bodies of the parts. sendSmsNotification then titles the message with the sender's
 * contact name or address.
 */
package com.yf.gattlib.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.text.TextUtils;

import com.yf.gattlib.contact.ContactHelper;
import com.yf.gattlib.db.WhiteApp;
import com.yf.lib.log.Logger;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SmsReceiver extends BroadcastReceiver {
	private final static String TAG = Logger.makeTag(new String[]{"GattServer", "SMSReceiver"});

	/**
	 * Set only through setEnabled. The white-app check is kept per instance in whiteListed.
	 */
	private static boolean smsEnabled = true;

	/**
	 * Fixed at construction from the white-app list loaded by the field initializer below, since
	 * field initializers run before the constructor body. Changes to the list take effect only in
	 * a new receiver instance.
	 */
	private final boolean whiteListed;

	public static void setEnabled(boolean isEnabled) {
		smsEnabled = isEnabled;
	}

	private List<WhiteApp> whiteApps = WhiteApp.obtainAllWhiteApp();

	public SmsReceiver() {
		whiteListed = isWhiteApp("com.yf.smart.sms");
	}

	private boolean isWhiteApp(String pkg) {
		List<WhiteApp> whiteApps = this.whiteApps;
		for (WhiteApp whiteApp : whiteApps) {
			if (whiteApp.pkg.equals(pkg)) {
				return true;
			}
		}

		return false;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Logger.info(TAG, "收到短信，是否在白名单=" + whiteListed);

		if (!smsEnabled || !whiteListed) {
			return;
		}

		String action = intent.getAction();

		if (!  "android.provider.Telephony.SMS_RECEIVED".equals(action)) {
			Logger.info(TAG, "无法获取短信内容, action is " + intent.getAction());
			return;
		}

		Bundle bundle = intent.getExtras();
		if (bundle == null) {
			Logger.info(TAG, "无法获取短信内容,bundle is null");
			return;
		}

		// Each element is one raw PDU byte array, and a long message arrives as several.
		Object[] pdus = (Object[]) bundle.get("pdus");

		if (pdus == null || pdus.length == 0) {
			int size = bundle.size();
			Logger.info(TAG, "无法获取短信内容, pdus is null or empty, and size = " + size);
			return;
		}
		SmsMessage[] msgs = new SmsMessage[pdus.length];

		for (int i = 0; i < pdus.length; i++) {
			msgs[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
		}

		if (msgs[0] == null) {
			Logger.info(TAG, "无法获取短信内容, messages[0] == null");
			return;
		}

		// The first part's body is always kept. Part i is appended only if its address is
		// non-empty and matches part i-1 ignoring case, and its body differs from part i-1's. For
		// example, parts "Hi ", "there", "there" from one sender give "Hi there".
		final StringBuilder smsContent = new StringBuilder();
		smsContent.append(msgs[0].getDisplayMessageBody());
		for (int i = 1; i < msgs.length; i++) {
			String fromName = msgs[i - 1].getDisplayOriginatingAddress();
			String bodyText = msgs[i - 1].getDisplayMessageBody();

			String fromName2 = msgs[i].getDisplayOriginatingAddress();
			String bodyText2 = msgs[i].getDisplayMessageBody();

			if (TextUtils.isEmpty(fromName2) || TextUtils.isEmpty(bodyText2) || (!fromName2.equalsIgnoreCase(fromName))
					|| bodyText2.equalsIgnoreCase(bodyText)) {
				continue;
			} else {
				smsContent.append(msgs[i].getDisplayMessageBody());
			}
		}

		sendSmsNotification(context, msgs[0].getDisplayOriginatingAddress(), smsContent.toString());
	}

	/**
	 * An empty address sends nothing, and the title falls back to the stripped address when no
	 * contact name is found.
	 */
	private void sendSmsNotification(Context context, String address, String content) {
		if (TextUtils.isEmpty(address)) {
			return;
		}

		String addr = stripWhitespace(address);
		NotifyMessage msg = new NotifyMessage();
		String name = ContactHelper.getContactName(context, addr);
		if (TextUtils.isEmpty(name)) {
			msg.title = addr;
		} else {
			msg.title = name;
		}

		msg.message = content;
		msg.type = 4;
		msg.id = 100002;

		// 包名设置为非真实包名，仅供内部使用
		msg.packageName = "com.yf.sms.dummy";

		Logger.debug(TAG, " Send sms");
		MessageBroadcaster.send(msg, "posted");
	}

	/**
	 * Strips whitespace out of a string
	 * 
	 * @param s
	 *            String to strip
	 * @return Stripped string
	 */
	public String stripWhitespace(String s) {
		String stripped = "";
		if (s != null) {
			// \\s* also matches empty runs, which replaceAll removes harmlessly, so every
			// whitespace character goes: "12 34\n" becomes "1234", and null gives an empty string.
			Pattern whitespace = Pattern.compile("\\s*|\t|\r|\n");
			Matcher whitespaceMatcher = whitespace.matcher(s);
			stripped = whitespaceMatcher.replaceAll("");
		}
		return stripped;
	}

}
