package com.yf.gattlib.notification;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.yf.gattlib.db.WhiteApp;
import com.yf.lib.log.Logger;

import java.util.Date;
import java.util.List;

/**
 * Subclasses override the protected hooks below. Call state is static so it survives receiver
 * instances being recreated.
 */
public abstract class PhoneCallReceiver extends BroadcastReceiver {
    //The receiver will be recreated whenever android feels like it.  We need a static variable to remember data between instantiations

    private static int lastState = TelephonyManager.CALL_STATE_IDLE;
    private static Date callStartTime;
    private static boolean callAnswered;
    private static String phoneNumber;

    private final static String TAG = Logger.makeTag(new String[]{"GattServer", "PhonecallReceiver"});

    /**
     * Set only through setEnabled. The white-app check is kept per instance in whiteListed.
     */
    private static boolean enabled = true;

    private final boolean whiteListed;

    public static void setEnabled(boolean isEnabled) {
        enabled = isEnabled;
    }

    private TelephonyManager telephonyManager = null;

    /**
     * Read once per instance, so white-app changes are not seen by an existing receiver.
     */
    private List<WhiteApp> whiteApps = WhiteApp.obtainAllWhiteApp();

    public PhoneCallReceiver() {
        whiteListed = isWhiteApp("com.yf.smart.phone");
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
        if (!enabled || !whiteListed) {
            Logger.warn(TAG, "onReceive () isTurnOn = false，不执行接受来电信息");
            return;
        }

        // Fetched once and cached per instance.
        if (telephonyManager == null) {
            telephonyManager = (TelephonyManager) context.getSystemService(Service.TELEPHONY_SERVICE);
        }

        //We listen to two intents.  The new outgoing call only tells us of an outgoing call.  We use it to get the number.
        String phoneState = intent.getAction();
        if (TextUtils.isEmpty(phoneState)) {
            Logger.warn(TAG, " 接收到来电intent异常 ");
            return;
        }

        // The outgoing-call broadcast only records the number. It does not change lastState or
        // call any hook.
        if (phoneState.equals("android.intent.action.NEW_OUTGOING_CALL")) {
            phoneNumber = intent.getExtras().getString("android.intent.extra.PHONE_NUMBER");
        } else {
            String number = intent.getStringExtra("incoming_number");

            // The state is taken from TelephonyManager at receive time, not from the intent.
            int state = telephonyManager.getCallState();

            // Ringing broadcasts without an incoming number return here, so they never update lastState.
            if (TextUtils.isEmpty(number) && state == TelephonyManager.CALL_STATE_RINGING) {
                Logger.error(TAG, "phone number is empty");
                return;
            }

            onCallStateChanged(context, state, number);
        }
    }

    //Derived classes should override these to respond to specific events of interest
    protected void onIncomingCallRinging(Context ctx, String number, Date start) {
    }

    protected void onIncomingCallAnswered(Context ctx, String number, Date start) {
    }

    protected void onOutgoingCallStarted(Context ctx, String number, Date start) {
    }

    protected void onOutgoingCallEnded(Context ctx, String number, Date start, Date end) {
    }

    protected void onCallEnded(Context ctx, String number, Date start, Date end) {
    }

    protected void onMissedCall(Context ctx, String number, Date start) {
    }

    //Deals with actual events
    public void onCallStateChanged(final Context context, int state, String number) {
        Logger.debug(TAG, " 电话状态改变 state   = " + state + ", number = " + number);

        // Repeated broadcasts for the same state are ignored. This relies on lastState being
        // updated only after the handlers run.
        if (lastState == state) {
            //No change, debounce extras
            return;
        }

        switch (state) {
            case TelephonyManager.CALL_STATE_RINGING:
                handleRinging(context, number);
                break;
            case TelephonyManager.CALL_STATE_OFFHOOK:
                onCallOffhook(context);

                break;
            case TelephonyManager.CALL_STATE_IDLE:
                onCallIdle(context);
                break;
        }

        // Updated after the handlers so they can compare against the previous state.
        lastState = state;
    }

    private void handleRinging(Context context, String number) {
        // Set to true at ringing. onCallIdle checks for RINGING first, so a missed call is
        // reported before this flag is looked at.
        callAnswered = true;
        callStartTime = new Date();
        phoneNumber = number;
        onIncomingCallRinging(context, phoneNumber, callStartTime);
    }

    private void onCallOffhook(Context context) {
        if (lastState == TelephonyManager.CALL_STATE_RINGING) {
            onIncomingCallAnswered(context, phoneNumber, callStartTime);
        } else {
            // OFFHOOK not preceded by RINGING is treated as the start of an outgoing call, using
            // the number saved from NEW_OUTGOING_CALL.
            callAnswered = false;
            callStartTime = new Date();
            onOutgoingCallStarted(context, phoneNumber, callStartTime);
        }
    }

    private void onCallIdle(Context context) {
        if (lastState == TelephonyManager.CALL_STATE_RINGING) {
            //Ring but no pickup-  a miss
            onMissedCall(context, phoneNumber, callStartTime);
        } else if (callAnswered) {
            //End of call.  The number was in the incoming call.
            onCallEnded(context, phoneNumber, callStartTime, new Date());
        } else {
            //End of call.  The number was in the outgoing call.
            onOutgoingCallEnded(context, phoneNumber, callStartTime, new Date());
        }
    }
}
