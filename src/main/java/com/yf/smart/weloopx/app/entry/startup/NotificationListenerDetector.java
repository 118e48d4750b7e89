/*
 * Finds out whether the app's notification listener is both allowed and running, and reports a
 * STATUS value to one listener. detect reports DISABLE at once when the app is not among the
 * enabled listener packages. Otherwise it broadcasts a "check running" command and waits 2 seconds
 * for a status broadcast, and a reply reports ENABLE. The first timeout toggles the NLService
 * component and asks again after 15 seconds, and a second timeout reports DISABLE_NEED_GUIDANCE.
 * register must come before detect, and unregister drops the listener, context and pending posts.
 */
package com.yf.smart.weloopx.app.entry.startup;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.support.v4.app.NotificationManagerCompat;

import com.yf.gattlib.core.BroadcastManager;
import com.yf.gattlib.notification.NLService;
import com.yf.lib.log.Logger;

import java.util.Set;

/**
 * 判断{@link NLService} 是否运行中
 *
 */
class NotificationListenerDetector {
    static final int STATUS_DETECTING = 0;
    static final int STATUS_ENABLE = 1;
    static final int STATUS_DISABLE = 2;
    static final int STATUS_DISABLE_NEED_GUIDANCE = 3;

    /**
     * 检测超时
     */
    private final Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            log("timeout, status=" + status);
            if (status == STATUS_DETECTING) {
                // Ensure toggle is performed at most once
                status = STATUS_DISABLE_NEED_GUIDANCE;
                toggleNotificationListener(context);

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        log("send request after toggling");
                        requestRunningCheck();
                    }
                }, 15000);
            } else {
                detecting = false;
                updateStatus(STATUS_DISABLE_NEED_GUIDANCE);
            }
        }
    };
    /**
     * 状态查询结果监听广播
     */
    private final BroadcastReceiver statusReceiver = new BroadcastReceiver() {
        // Any broadcast with this action counts as proof the service runs. It cancels the pending
        // timeout, including after a toggle, and reports ENABLE.
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.yf.gattlib.intent.action.ACTION_NL_SERVICE_STATUS")) {
                log("receiver, is running");
                handler.removeCallbacks(timeoutTask);
                detecting = false;
                updateStatus(STATUS_ENABLE);
            }
        }
    };
    /**
     * 前端回调监听
     */
    private StatusListener statusListener;
    private Context context;
    private Handler handler;
    private boolean detecting;
    private int status = STATUS_DETECTING;

    void detect() {
        // A detection already in progress is not restarted; the flag clears on a reply, a final
        // timeout, an early disable or unregister.
        if (detecting) {
            return;
        }

        if (handler == null) {
            log("handler == null, can not detect");
        }

        detecting = true;
        status = STATUS_DETECTING;

        //检测通知权限是否开启
        if (!isNotificationListenerEnabled(context)) {
            detecting = false;
            Logger.warn("NLServiceDetector", "notification service is disabled");
            updateStatus(STATUS_DISABLE);
            return;
        }
        //检查监听服务是否运行
        requestRunningCheck();
    }

    void setStatusListener(StatusListener statusListener) {
        this.statusListener = statusListener;
    }

    void register(Context context) {
        handler = new Handler();
        this.context = context;
        IntentFilter filter = new IntentFilter("com.yf.gattlib.intent.action.ACTION_NL_SERVICE_STATUS");
        context.registerReceiver(statusReceiver, filter);
    }

    /**
     * Must follow register, because unregisterReceiver throws for a receiver that was never
     * registered. Clearing the listener and pending posts means no status is reported after this.
     */
    void unregister(Context context) {
        context.unregisterReceiver(statusReceiver);
        statusListener = null;
        this.context = null;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        detecting = false;
    }

    private void updateStatus(int status) {
        this.status = status;
        if (statusListener != null) {
            statusListener.onStatusChanged(status);
        }
    }

    /**
     * Disabling and then re-enabling the NLService component, with DONT_KILL_APP keeping the
     * process alive, gives the listener a new start.
     */
    private void toggleNotificationListener(Context context) {
        Logger.info("NLServiceDetector", " toggleNotificationListenerService() setComponentEnabledSetting");
        PackageManager manager = context.getPackageManager();

        manager.setComponentEnabledSetting(
                new ComponentName(context, NLService.class),
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP
        );
        manager.setComponentEnabledSetting(
                new ComponentName(context, NLService.class),
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP
        );
    }

    private static boolean isNotificationListenerEnabled(Context context) {
        Set<String> packageNames = NotificationManagerCompat.getEnabledListenerPackages(context);
        return packageNames.contains(context.getPackageName());
    }

    private void requestRunningCheck() {
        Intent commandIntent = new Intent("com.yf.gattlib.intent.action.NLSERVICE_COMMAND");
        commandIntent.putExtra("command", "check running");
        BroadcastManager.getInstance().sendBroadcast(commandIntent);

        // Removing the old timeout first keeps at most one pending, so repeated requests restart
        // the 2-second wait.
        handler.removeCallbacks(timeoutTask);
        handler.postDelayed(timeoutTask, 2000);
    }

    private static void log(String msg) {
        Logger.trace("NLServiceDetector", msg);
    }

    interface StatusListener {
        void onStatusChanged(int status);
    }
}
