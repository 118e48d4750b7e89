/*
 * Registers two receivers for the stub's lifetime: an AppBroadcastReceiver for phone-state and
 * outgoing-call broadcasts, and an SmsReceiver for incoming SMS. onDestroy unregisters both. How
 * those broadcasts are handled lives in the two receiver classes.
 */
package com.yf.smart.weloopx.module.base.service;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.yf.gattlib.notification.SmsReceiver;
import com.yf.smart.weloopx.app.broadcast.AppBroadcastReceiver;

public class PhoneSmsReceiverStub implements ServiceStub {

    private final String phoneStateAction = "android.intent.action.PHONE_STATE";
    private final String outgoingCallAction = "android.intent.action.NEW_OUTGOING_CALL";
    private final String smsReceivedAction = "android.provider.Telephony.SMS_RECEIVED";
    private AppBroadcastReceiver phoneReceiver;
    private SmsReceiver smsReceiver;

    @Override
    public void onCreate(Context context) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(phoneStateAction);
        intentFilter.addAction(outgoingCallAction);
        // Integer.MAX_VALUE is the highest priority, so for ordered broadcasts this receiver is
        // delivered ahead of lower-priority ones.
        intentFilter.setPriority(Integer.MAX_VALUE);
        phoneReceiver = new AppBroadcastReceiver();
        context.registerReceiver(phoneReceiver, intentFilter);

        IntentFilter smsFilter = new IntentFilter();
        smsFilter.addAction(smsReceivedAction);
        smsFilter.setPriority(Integer.MAX_VALUE);
        smsReceiver = new SmsReceiver();
        context.registerReceiver(smsReceiver, smsFilter);
    }

    @Override
    public void onDestroy(Context context) {
        // A field is null only if onCreate never ran; the fields are not cleared here, so each
        // onCreate pairs with exactly one onDestroy.
        if (phoneReceiver != null) {
            context.unregisterReceiver(phoneReceiver);
        }

        if (smsReceiver != null) {
            context.unregisterReceiver(smsReceiver);
        }
    }

    @Override
    public void onStartCommand(Context context, Intent intent, int flags, int startId) {

    }
}
