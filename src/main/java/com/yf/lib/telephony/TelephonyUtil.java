/*
 * Ends the current phone call. From Android P it asks the TelecomManager obtained from the context
 * in ContextHolder. Below that, it reaches the internal telephony service through reflection and
 * calls its endCall. Any exception is logged and swallowed, so callers get no sign of whether the
 * call ended.
 */
package com.yf.lib.telephony;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.telecom.TelecomManager;

import com.yf.gattlib.core.ContextHolder;
import com.yf.lib.log.Logger;

import java.lang.reflect.Method;

public class TelephonyUtil {

    private static final String TAG = "a";

    @Deprecated
    @SuppressLint("PrivateApi")
    public static void endCall() {
        try {
            // From API 28 the platform ends the call itself (ANSWER_PHONE_CALLS); below, ITelephony.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                ((TelecomManager) ContextHolder.getInstance().getContext().getSystemService(Context.TELECOM_SERVICE)).endCall();
                return;
            }
            final Class<?> telephony = Class.forName("com.android.internal.telephony.ITelephony");
            // Takes the first nested class of the interface, whose static asInterface turns the
            // phone binder into a callable service object.
            final Class<?> stub = telephony.getClasses()[0];

            final Class<?> serviceManager = Class.forName("android.os.ServiceManager");
            final Class<?> serviceManagerNative = Class.forName("android.os.ServiceManagerNative");

            final Method getService = serviceManager.getMethod("getService", String.class);
            final Method tempInterfaceMethod = serviceManagerNative.getMethod("asInterface", IBinder.class);

            // A placeholder Binder passed to ServiceManagerNative.asInterface to get an object on
            // which getService("phone") is invoked.
            final Binder tmpBinder = new Binder();
            tmpBinder.attachInterface(null, "fake");

            final IBinder retbinder = (IBinder) getService.invoke(tempInterfaceMethod.invoke(null, tmpBinder), "phone");

            final Method serviceMethod = stub.getMethod("asInterface", IBinder.class);

            final Object telephonyService = serviceMethod.invoke(null, retbinder);
            final Method endCall = telephony.getMethod("endCall");
            // endCall is looked up on the interface and invoked on the service object built from
            // the phone binder.
            endCall.invoke(telephonyService);
        } catch (final Exception ex) { // Many things can go wrong with reflection calls
            Logger.logException(ex);
            Logger.error(TAG, "FATAL ERROR: could not connect to telephony subsystem");
        }
    }

}
