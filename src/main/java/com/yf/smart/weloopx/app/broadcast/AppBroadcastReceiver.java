/*
 * Reacts to the phone's call states and tells the watch about them as NotifyMessages. The static
 * ringingNumber is the shared state: it is set only when the watch has been sent a ringing
 * message. Missed and answered messages are sent only while it is set, and each of them clears it.
 * A blocked call therefore produces neither, while an ended message is always sent. For unknown
 * numbers, the lookup's callback decides later whether the watch hears of the call at all.
 * onPhoneAction carries the watch's answers back to the phone.
 */
package com.yf.smart.weloopx.app.broadcast;

import android.content.Context;
import android.telecom.TelecomManager;
import android.text.TextUtils;

import com.yf.gattlib.contact.ContactHelper;
import com.yf.gattlib.notification.MessageBroadcaster;
import com.yf.gattlib.notification.NotifyMessage;
import com.yf.gattlib.notification.PhoneCallReceiver;
import com.yf.lib.bluetooth.model.value.PhoneAction;
import com.yf.lib.log.Logger;
import com.yf.lib.telephony.TelephonyUtil;
import com.yf.smart.weloopx.core.model.HarassModel;
import com.yf.smart.weloopx.core.model.entity.firewall.IncomingCallRecordEntity;
import com.yf.smart.weloopx.core.model.entity.firewall.IncomingCrankCallEntity;

import java.util.Date;

/**
 * The phone's calls for the watch: ringing, answered, ended and missed go out as call messages;
 * a ringing call from a listed crank number whose type is blocked is ended and recorded instead, and
 * one that is neither listed nor a contact is first looked up (a tagged number is saved and uploaded).
 */
public class AppBroadcastReceiver extends PhoneCallReceiver {

    private static final String TAG = "AppBroadcastReceiver";
    public static final String CALL_PACKAGE = "com.yf.smart.phone";
    public static final byte TYPE_RINGING = 1;
    public static final byte TYPE_MISSED = 2;
    public static final byte TYPE_ANSWERED = 3;
    public static final byte TYPE_ENDED = 5;
    private static final int CALL_MESSAGE_ID = 100001;

    /**
     * Volatile because the lookup callback and the watch-action path read and write it too. Null
     * means the watch knows of no ringing call.
     */
    private static volatile String ringingNumber;

    @Override
    protected void onIncomingCallRinging(Context ctx, String number, Date start) {
        HarassModel firewall = HarassModel.getInstance();
        // One epoch-millisecond string serves as both the model's last incoming time and the
        // record's time.
        String time = String.valueOf(start.getTime());
        firewall.setLastIncomingPhoneNum(number);
        firewall.setLastIncomingTime(time);
        IncomingCallRecordEntity record = new IncomingCallRecordEntity(number, time);
        record.setName(ContactHelper.getContactName(ctx, number));
        IncomingCrankCallEntity crank = firewall.findCrankCall(number);
        // An entry counts as listed only when its number equals the ringing number exactly.
        boolean listed = crank != null && number.equals(crank.getNumber());
        if (!listed && TextUtils.isEmpty(record.getName())) {
            // Neither listed nor a contact: the lookup service tags it, and the model records the call
            // and ends it when its type is blocked (14).
            ringingNumber = number;
            // The ringing message is sent only if the number is still the ringing one when the
            // answer arrives, so a call answered or missed during the lookup is not announced
            // afterwards.
            firewall.checkIncomingCall(number, time, record, (n, requestId, type, code, msg, pass) -> {
                // A call that fails the check has its crank records uploaded, whether or not it is
                // ended.
                if (!pass) {
                    firewall.uploadCrankCallRecords2();
                }
                if (code == 14) {
                    ringingNumber = null;
                } else if (n.equals(ringingNumber)) {
                    send(ctx, TYPE_RINGING, n);
                }
            });
            return;
        }
        // A listed call whose type switch is off still rings normally, but its record keeps the
        // listed type.
        boolean blocked = listed && firewall.isSwitchEnabled(crank.getType());
        record.setSignType(listed ? crank.getType() : 0);
        firewall.insertIncomingRecord(record);
        firewall.updateSignState(blocked, record);
        if (blocked) {
            Logger.info(TAG, "blocked crank call, type " + crank.getType());
            TelephonyUtil.endCall();
            return;
        }
        // Set before sending, so the later missed or answered event passes its check and reaches
        // the watch.
        ringingNumber = number;
        send(ctx, TYPE_RINGING, number);
    }

    @Override
    protected void onMissedCall(Context ctx, String number, Date start) {
        // A call the watch never heard ringing, such as a blocked one, is not reported as missed
        // either.
        if (ringingNumber == null) {
            return;
        }
        ringingNumber = null;
        HarassModel.getInstance().updateConnectedState(0);
        send(ctx, TYPE_MISSED, number);
    }

    @Override
    protected void onIncomingCallAnswered(Context ctx, String number, Date start) {
        if (ringingNumber != null) {
            ringingNumber = null;
            // The connected state is 1 here and 0 for a missed call.
            HarassModel.getInstance().updateConnectedState(1);
            send(ctx, TYPE_ANSWERED, number);
        }
    }

    @Override
    protected void onCallEnded(Context ctx, String number, Date start, Date end) {
        // Sent regardless of ringingNumber, which is left as it is.
        send(ctx, TYPE_ENDED, number);
    }

    @Override
    protected void onOutgoingCallEnded(Context ctx, String number, Date start, Date end) {
        send(ctx, TYPE_ENDED, number);
    }

    /** The watch's call control: reject ends the ringing call, accept answers it, number sends it again. */
    public static void onPhoneAction(Context ctx, PhoneAction action) {
        Logger.debug(TAG, "watch phone action " + action);
        switch (action) {
            case reject:
                TelephonyUtil.endCall();
                break;
            case accept:
                // acceptRingingCall throws a SecurityException, a RuntimeException, when the app
                // lacks the answer-calls permission. It is logged so the watch action cannot crash
                // the app.
                try {
                    ((TelecomManager) ctx.getSystemService(Context.TELECOM_SERVICE)).acceptRingingCall();
                } catch (RuntimeException e) {
                    Logger.warn(TAG, "cannot answer: " + e);
                }
                break;
            case number:
                // The volatile field is read once, so a clear between the check and the send
                // cannot pass null on.
                String number = ringingNumber;
                if (number != null) {
                    send(ctx, TYPE_RINGING, number);
                }
                break;
            default:
                break;
        }
    }

    private static void send(Context ctx, byte type, String number) {
        NotifyMessage msg = new NotifyMessage();
        String name = ContactHelper.getContactName(ctx, number);
        msg.id = CALL_MESSAGE_ID;
        msg.type = type;
        // Without a contact name the number becomes the title. A null number gives an empty
        // message body.
        msg.title = TextUtils.isEmpty(name) ? number : name;
        msg.message = number == null ? "" : number;
        msg.packageName = CALL_PACKAGE;
        MessageBroadcaster.send(msg, "posted");
    }
}
