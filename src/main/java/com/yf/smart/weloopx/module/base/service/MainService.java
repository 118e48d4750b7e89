/*
 * A started, unbound Android service that holds a fixed list of service stubs and forwards its
 * create, start and destroy calls to each one in turn. While the service lives, notification
 * messages from NLService are passed to BleDeviceManager.
 */
package com.yf.smart.weloopx.module.base.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.yf.gattlib.notification.NLService;
import com.yf.lib.log.Logger;
import com.yf.smart.weloopx.core.model.device.BleDeviceManager;
import com.yf.smart.weloopx.module.base.service.music.MusicServiceStub;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's background service: it hosts the service stubs, each created, started and destroyed
 * with it.
 */
public class MainService extends Service {

    private static final String TAG = "MainService";
    private final List<ServiceStub> stubs = new ArrayList<>();

    public static void start(Context context) {
        start(context, 0L);
    }

    /** Starts the service after delayMillis (at once for 0). */
    public static void start(Context context, long delayMillis) {
        final Context appContext = context.getApplicationContext();
        Runnable starter = () -> {
            try {
                appContext.startService(new Intent(appContext, MainService.class));
            } catch (RuntimeException e) {
                // startService can throw, for example when the system refuses a start from the
                // background; the failure is only logged.
                Logger.exception(TAG, e);
            }
        };
        // A delay posts to the main thread; zero or a negative value starts the service at once on
        // the caller's thread.
        if (delayMillis > 0) {
            new Handler(Looper.getMainLooper()).postDelayed(starter, delayMillis);
        } else {
            starter.run();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.debug(TAG, "onCreate");
        // Only the message is forwarded; the flag is dropped.
        NLService.setMessageSink((message, flag) -> BleDeviceManager.getInstance().postNotification(message));
        stubs.add(new NotificationMonitorStub());
        stubs.add(new MusicServiceStub());
        stubs.add(new PhoneSmsReceiverStub());
        stubs.add(new ThirdPartyServiceStub());
        stubs.add(new EmptyServiceStub());
        // Stubs are created in the order they were added above, and the same order is used for
        // start and destroy.
        for (ServiceStub stub : stubs) {
            stub.onCreate(this);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        for (ServiceStub stub : stubs) {
            stub.onStartCommand(this, intent, flags, startId);
        }
        // START_STICKY has the system restart a killed service and call this again, possibly with
        // a null intent that every stub gets.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        for (ServiceStub stub : stubs) {
            stub.onDestroy(this);
        }
        stubs.clear();
        NLService.setMessageSink(null);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
