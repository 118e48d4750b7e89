/*
 * Keeps the app's NLService notification listener bound whenever this stub is created. onCreate
 * calls ensureNlServiceRunning, which scans the running services for NLService and counts it as
 * running only when it lives in this process. If no such entry is found, or whenever
 * RomUtils.isHuawei() is true, reviveNlService asks the system to bind the listener again. Any
 * Throwable from this chain is logged and swallowed, so creation never fails because of it. The
 * start and destroy callbacks do nothing.
 */
package com.yf.smart.weloopx.module.base.service;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.service.notification.NotificationListenerService;
import android.util.Log;

import com.yf.gattlib.notification.NLService;
import com.yf.lib.log.Logger;
import com.yf.lib.util.rom.RomUtils;

import java.util.List;

public class NotificationMonitorStub implements ServiceStub {
    private static final String TAG = "NLSMonitorServicesStub";

    @Override
    public void onCreate(Context context) {
        Logger.info("NLSMonitorServicesStub", "onCreate() called");
        try {
            ensureNlServiceRunning(context);
        } catch (Throwable throwable) {
            Logger.error("NLSMonitorServicesStub", Log.getStackTraceString(throwable));
        }
    }

    @Override
    public void onDestroy(Context context) {
    }

    @Override
    public void onStartCommand(Context context, Intent intent, int flags, int startId) {
    }

    private void ensureNlServiceRunning(Context context) {
        ComponentName collectorComponent = new ComponentName(context, NLService.class);

        Logger.info(TAG, "ensureNLServiceRunning collectorComponent : " + collectorComponent);

        boolean serviceRunning = false;
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for the whole list so the target cannot be cut off; a null result
        // ends the check without any revive.
        List<ActivityManager.RunningServiceInfo> runningServiceInfos = manager.getRunningServices(Integer.MAX_VALUE);

        if (runningServiceInfos == null) {
            Logger.info(TAG, "ensureNLServiceRunning(), runningServiceInfos is null");
            return;
        }

        for (ActivityManager.RunningServiceInfo serviceInfo : runningServiceInfos) {
            // ComponentName.equals compares package and class names, so this matches NLService
            // entries from any process.
            if (serviceInfo.service.equals(collectorComponent)) {

                Logger.info(TAG, "ensureNLServiceRunning service - pid : " + serviceInfo.pid
                        + ", currentPID : " + android.os.Process.myPid() + ", clientPackage : " + serviceInfo.clientPackage
                        + ", clientCount : " + serviceInfo.clientCount + ", clientLabel : "
                        + ((serviceInfo.clientLabel == 0) ? "0" : "(" + context.getResources().getString(serviceInfo.clientLabel) + ")"));
                // A match in another process does not count, so the loop keeps looking for an
                // entry in this process.
                if (serviceInfo.pid == android.os.Process.myPid()) {
                    serviceRunning = true;
                    break;
                }
            }
        }
        boolean isHuawei = RomUtils.isHuawei();
        Logger.info(TAG, "ensureNLServiceRunning, NLService is running " + serviceRunning + ", isHuawei=" + isHuawei);
        // When RomUtils.isHuawei() is true the revive below runs even if the service was found
        // here.
        if (serviceRunning && !isHuawei) {
            return;
        }

        Logger.info(TAG, "ensureNLServiceRunning, NLService is not running, reviving...");
        reviveNlService(context);
    }

    private void reviveNlService(Context context) {
        // From API 24, requestRebind asks the system to bind the listener again; older versions
        // get a rebind by disabling and then re-enabling the component.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            Logger.notice(TAG, " toggleNotificationListenerService() requestRebind");
            NotificationListenerService.requestRebind(new ComponentName(context.getPackageName(), NLService.class.getCanonicalName()));
        } else {
            Logger.notice(TAG, " toggleNotificationListenerService() setComponentEnabledSetting");
            ComponentName thisComponent = new ComponentName(context, NLService.class);

            PackageManager pm = context.getPackageManager();
            // Disable must come before enable so the system sees a state change; DONT_KILL_APP
            // keeps this process alive through both calls.
            pm.setComponentEnabledSetting(thisComponent, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
            pm.setComponentEnabledSetting(thisComponent, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
        }
    }
}
