package com.yf.lib.telephony;

import android.annotation.SuppressLint;
import android.os.Binder;
import android.os.IBinder;

import com.yf.lib.log.Logger;

import java.lang.reflect.Method;

public class TelephonyUtil {

    private static final String TAG = "a";

    @Deprecated
    @SuppressLint("PrivateApi")
    public static void endCall() {
        try {
            final Class<?> telephony = Class.forName("com.android.internal.telephony.ITelephony");
            final Class<?> stub = telephony.getClasses()[0];

            final Class<?> serviceManager = Class.forName("android.os.ServiceManager");
            final Class<?> serviceManagerNative = Class.forName("android.os.ServiceManagerNative");

            final Method getService = serviceManager.getMethod("getService", String.class);
            final Method tempInterfaceMethod = serviceManagerNative.getMethod("asInterface", IBinder.class);

            final Binder tmpBinder = new Binder();
            tmpBinder.attachInterface(null, "fake");

            final IBinder retbinder = (IBinder) getService.invoke(tempInterfaceMethod.invoke(null, tmpBinder), "phone");

            final Method serviceMethod = stub.getMethod("asInterface", IBinder.class);

            final Object telephonyService = serviceMethod.invoke(null, retbinder);
            final Method endCall = telephony.getMethod("endCall");
            endCall.invoke(telephonyService);
        } catch (final Exception ex) { // Many things can go wrong with reflection calls
            Logger.logException(ex);
            Logger.error(TAG, "FATAL ERROR: could not connect to telephony subsystem");
        }
    }

}
