/*
 * Keeps one band's EPO data current by fetching, sending and rescheduling. start records the
 * target and what the band already holds, then doSync runs fetchEpo on an AsyncTask, which checks
 * for and downloads a newer file and hands it to sendEpo. The EpoClient callback from sendEpo
 * reports one of the ERROR_CODE values, and doSync's callback moves back to the handler's thread,
 * merges the sent fragment into updateParam and arms a one-shot alarm through scheduleNext.
 * SyncReceiver turns that alarm's broadcast back into doSync. The volatile state field is shared
 * with the background and send threads, so stop can cut off work in flight at each checkpoint.
 */
package com.yf.smart.weloopx.module.base.devicegps;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.yf.lib.log.Logger;
import com.yf.lib.util.gson.IsGson;
import com.yf.smart.weloopx.app.WeLoopApplication;
import com.yf.smart.weloopx.core.model.AppSettings;
import com.yf.smart.weloopx.core.model.ble.BleDeviceManager;
import com.yf.smart.weloopx.core.model.entity.device.EpoDataInfo;
import com.yf.smart.weloopx.core.model.entity.device.EpoFragmentDataEntity;
import com.yf.smart.weloopx.core.model.storage.epo.download.EpoDownloadResult;

/**
 * 为会话中的device创建epo updater，负责epo数据的获取和发送。
 */
public class DeviceEpoDataUpdater {
    /**
     * Used to build the PendingIntent and to register SyncReceiver, so it must stay usable until
     * stop unregisters the receiver from it.
     */
    private Context context;
    /**
     * new Handler() binds to the looper of the thread that runs the constructor, so
     * runOnMainThread reaches the main thread only when the updater is built there.
     */
    private Handler handler;
    /**
     * Set by start. doSync hands a clone to the background fetch and changes only this original,
     * on the handler's thread, after a send.
     */
    private EpoUpdateParam updateParam;
    /**
     * Created by scheduleSync and nulled by cancelSync; while it is null, scheduleNext arms no
     * alarm.
     */
    private PendingIntent alarmIntent;
    private static final int RETRY_COUNT_MAX = 10;
    /**
     * Counts down on each non-success reschedule; see shouldRetry.
     */
    private int retryCount = RETRY_COUNT_MAX;
    /**
     * Result codes passed through FetchCallback. doSync reschedules on 0 to 4, while 5 (mismatch)
     * and 6 (canceled) reach its default branch and arm no new alarm.
     */
    public static final int ERROR_CODE_SUCCESS = 0;
    public static final int ERROR_CODE_ALREADY_LATEST = 1;
    public static final int ERROR_CODE_FETCH_FAILED = 2;
    public static final int ERROR_CODE_SEND_EPO_FAILED = 3;
    public static final int ERROR_CODE_SEND_EPO_SUCCESS = 4;
    public static final int ERROR_CODE_SEND_EPO_MISMATCH = 5;
    public static final int ERROR_CODE_EPO_CANCELED = 6;

    /**
     * IDLE before any sync or when the param is invalid, UPDATING while a fetch runs, UPDATED
     * after a complete send, STOPPED from stop until doSync runs again.
     */
    private static final int STATE_IDLE = 0;
    private static final int STATE_UPDATING = 1;
    private static final int STATE_UPDATED = 2;
    private static final int STATE_STOPPED = 3;

    private EpoClient epoClient;
    private SyncReceiver syncReceiver;
    /**
     * Volatile because it is written on the handler thread and read in doInBackground and in the
     * EpoClient callback.
     */
    private volatile int state = STATE_IDLE;

    public DeviceEpoDataUpdater(Context context)
    {
        this.context = context;
        this.handler = new Handler();
        // Performs the actual transfer to the band and is released in release().
        this.epoClient = new EpoClient(context);
    }

    /**
     * epo数据更新的参数
     */
    public static class EpoUpdateParam extends IsGson implements Cloneable{
        public String deviceAddress;
        public EpoFragmentDataEntity updateEpoDesc;         // 已经发送给手环的epo的描述
        /**
         * Passed to EpoFetcher.setUpdateParam; doSync clears it after the first complete send, so
         * later checks run without it.
         */
        public boolean needCheckCrc;

        public EpoUpdateParam(String deviceAddress, EpoFragmentDataEntity updateEpoDesc, boolean needCheckCrc) {
            this.deviceAddress = deviceAddress;
            this.updateEpoDesc = updateEpoDesc;
            this.needCheckCrc = needCheckCrc;
        }

        /**
         * start and doSync both refuse to sync unless the address is non-empty and the description
         * is non-null.
         */
        public boolean isValid() {
            return !TextUtils.isEmpty(deviceAddress) && updateEpoDesc != null;
        }

        /**
         * Copies updateEpoDesc as well, so the background fetch reads a snapshot while doSync adds
         * fragments to the original. On CloneNotSupportedException the trace is printed and copy
         * is returned as far as it got, which is null if the shallow clone itself failed.
         */
        @Override
        public Object clone() {
            EpoUpdateParam copy = null;
            try {
                copy = (EpoUpdateParam) super.clone();
                copy.updateEpoDesc = (EpoFragmentDataEntity) updateEpoDesc.clone();
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
            return copy;
        }
    }

    /**
     * 开始进行epo数据的同步
     *
     * @param deviceAddress 对应设备的地址
     * @param epoDesc       发送给设备的epo的描述
     * @param needCheckCrc  是否需要校验crc
     * @return 启动是否成功
     */
    public boolean start(String deviceAddress, EpoFragmentDataEntity epoDesc, boolean needCheckCrc) {
        Logger.info("GpsDebug.DeviceEpoDataUpdater", "start. deviceAddress:" + deviceAddress
                + ",EpoFragmentDataEntity:" + epoDesc);
        // Replaced even when invalid, so after a failed start getDeviceAddress returns the new,
        // possibly empty, address.
        this.updateParam = new EpoUpdateParam(deviceAddress, epoDesc, needCheckCrc);
        if (this.updateParam.isValid()) {
            // Resets the budget, so a new start gets the full ten non-success reschedules.
            this.retryCount = RETRY_COUNT_MAX;
            // Only creates the PendingIntent and the receiver. No alarm is armed until a result
            // from doSync calls scheduleNext.
            scheduleSync(deviceAddress.hashCode());     // 设置定时任务
            doSync();                                   // 直接开始同步
            return true;
        }
        return false;
    }

    /**
     * 获取手环的地址
     */
    public String getDeviceAddress() {
        // Requires a prior start, since updateParam is null until then.
        return this.updateParam.deviceAddress;
    }

    /**
     * 获取epo的描述信息
     */
    public EpoFragmentDataEntity getEpoDesc() {
        // Returns the live description, which doSync keeps extending after each send.
        return this.updateParam.updateEpoDesc;

    }

    private void doSync()
    {
        // Also overwrites STOPPED, so syncing after a new start proceeds normally; the invalid
        // branch below drops the state back to IDLE.
        state = STATE_UPDATING;
        if (this.updateParam != null && updateParam.isValid()) {
            // The clone keeps the background thread apart from the changes the callback below
            // makes to the original.
            fetchEpo((EpoUpdateParam) this.updateParam.clone(), new FetchCallback() {
                @Override
                public void onResult(final int code, final Object result) {
                    // The result arrives on the AsyncTask thread or the EpoClient thread. Moving
                    // to the handler's thread serialises access to updateParam and to the alarm.
                    runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            // stop may have run while the fetch or send was in flight; dropping
                            // the result keeps a stopped updater from arming a new alarm.
                            if (state == STATE_STOPPED) {
                                return;
                            }
                            switch (code) {
                                case ERROR_CODE_SUCCESS: {
                                    state = STATE_UPDATED;
                                    EpoResult epoResult = (EpoResult) result;
                                    // Records the fragment the band now holds, so the next
                                    // checkUpdate compares against it.
                                    updateParam.updateEpoDesc.add(epoResult.entity);
                                    updateParam.needCheckCrc = false;
                                    // A zero delay means none was supplied, and six hours is the
                                    // fallback: delayMs 0 gives 6 × 3,600,000 = 21,600,000 ms.
                                    long delay = epoResult.delayMs != 0 ?
                                            epoResult.delayMs : AlarmManager.INTERVAL_HOUR * 6;
                                    scheduleNext(delay, ERROR_CODE_SUCCESS);
                                    break;
                                }
                                case ERROR_CODE_ALREADY_LATEST: {
                                    EpoResult epoResult = (EpoResult) result;
                                    long delay = epoResult.delayMs != 0 ?
                                            epoResult.delayMs : AlarmManager.INTERVAL_HOUR * 6;
                                    // Passed as success, so the retry budget resets to ten
                                    // although nothing was sent; the state stays UPDATING.
                                    scheduleNext(delay, ERROR_CODE_SUCCESS);
                                    break;
                                }
                                case ERROR_CODE_FETCH_FAILED: {
                                    // Reason 1 counts against the retry budget; the next try comes
                                    // in 20 minutes.
                                    scheduleNext(20 * DateUtils.MINUTE_IN_MILLIS, 1);
                                    break;
                                }
                                case ERROR_CODE_SEND_EPO_FAILED: {
                                    // INTERVAL_HOUR / 6 is 600,000 ms, that is ten minutes.
                                    scheduleNext(AlarmManager.INTERVAL_HOUR / 6, 1);
                                    break;
                                }
                                // Code 4 comes from EpoClient code 1. The fragment is kept, but
                                // the three-minute follow-up uses reason 1 and so spends a retry.
                                case ERROR_CODE_SEND_EPO_SUCCESS: {
                                    EpoResult epoResult = (EpoResult) result;
                                    updateParam.updateEpoDesc.add(epoResult.entity);
                                    scheduleNext(3 * DateUtils.MINUTE_IN_MILLIS, 1);
                                    break;
                                }
                                // Mismatch and canceled codes arm nothing, so no further alarm
                                // follows.
                                default:
                                    break;
                            }
                        }
                    });
                }
            });
        } else {
            // Without a valid param nothing is fetched and no alarm is armed.
            state = STATE_IDLE;
        }
    }

    /**
     * 异步更新epo文件。
     *
     * @param updateParam 更新的参数
     * @param callback    更新后的回调
     */
    private void fetchEpo(final EpoUpdateParam updateParam, final FetchCallback callback) {
        Logger.info("GpsDebug.DeviceEpoDataUpdater", "Fetching. updateParam:" + updateParam);
        // doInBackground reads state directly and calls the callback on the pool thread.
        AsyncTask<Object, Void, Void> task = new AsyncTask<Object, Void, Void>() {
            @Override
            protected Void doInBackground(Object... params) {
                EpoUpdateParam updateParam = (EpoUpdateParam) params[0];
                FetchCallback callback = (FetchCallback) params[1];
                long time1 = System.currentTimeMillis();
                try {
                    // First of three cancellation checkpoints: before fetching, after downloading
                    // and in the send callback.
                    if (state == STATE_STOPPED) {
                        callback.onResult(ERROR_CODE_EPO_CANCELED, null);
                        return null;
                    }
                    EpoFetcher epoFetcher = new EpoFetcher();
                    epoFetcher.setConfig(AppSettings.getInstance().getEpoConfig());
                    epoFetcher.setUpdateParam(updateParam.needCheckCrc, updateParam.updateEpoDesc);
                    // 检查是否要升级，若不需要看下次什么时候更新，若需要则进行升级
                    EpoFragmentDataEntity entity = epoFetcher.checkUpdate();
                    // A null or invalid entity means no update is due. A null download result also
                    // falls through to the already-latest path below.
                    if (entity != null && entity.isValid()) {
                        EpoDownloadResult result = AppSettings.getInstance().downloadEpo(entity);   // 下载epo
                        Logger.info("GpsDebug.DeviceEpoDataUpdater", "Fetch is success. result:" + result);
                        if (result != null) {
                            if(state == STATE_STOPPED){
                                callback.onResult(ERROR_CODE_EPO_CANCELED, null);
                                return null;
                            }
                            // A non-empty error or missing data gives FETCH_FAILED. On success the
                            // fetcher's next-update delay travels with the data, so sendEpo can
                            // return it after a complete send.
                            if (result.error.isEmpty() && result.data != null) {       // 检查成功，并需要升级到新版本
                                EpoDataInfo dataInfo = new EpoDataInfo(result.data, epoFetcher.getNextUpdateDelay(), result.info);
                                // sendEpo returns at once; the callback fires later from
                                // EpoClient.
                                sendEpo(updateParam, dataInfo, callback);
                                return null;
                            } else {
                                callback.onResult(ERROR_CODE_FETCH_FAILED, null);
                                return null;
                            }
                        }
                    }
                    long delay = epoFetcher.getNextUpdateDelay();   // 下次什么时候去获取epo
                    // Applies the same six-hour fallback as doSync when the fetcher gives no
                    // delay.
                    delay = delay == 0 ? AlarmManager.INTERVAL_HOUR * 6  : delay;
                    callback.onResult(ERROR_CODE_ALREADY_LATEST, new EpoResult(null, delay));
                } finally {
                    Logger.info("GpsDebug.DeviceEpoDataUpdater", "Fetching waste:" + (System.currentTimeMillis() - time1) + "ms");
                }
                return null;
            }
        };
        // The parameters go through execute rather than being captured, and doInBackground casts
        // them back in this order.
        task.execute(updateParam, callback);
    }

    /**
     * 异步发送epo数据
     *
     * @param updateParam 发送的参数
     * @param dataInfo    发送的epo数据
     * @param callback    发送后的回调
     */
    private void sendEpo(final EpoUpdateParam updateParam, final EpoDataInfo dataInfo, final FetchCallback callback) {
        Logger.info("GpsDebug.DeviceEpoDataUpdater", "Sending. updateParam:" + updateParam
                + ",currentDeviceAddress=" + BleDeviceManager.getInstance().getCurrentDeviceAddress());
        // Sends to the address in the cloned param; the current device address is only logged.
        epoClient.sendEpo(updateParam.deviceAddress, dataInfo.getEpoInfo(), dataInfo.getEpoBuffer(), new EpoClient.SendCallback() {
            @Override
            public void onFinish(int errorCode, Object response) {
                Logger.info("GpsDebug.DeviceEpoDataUpdater", "Send is finish. errorCode:" + errorCode + ",Object:" + response);
                // Checked again because the transfer can outlast stop.
                if(state == STATE_STOPPED){
                    callback.onResult(ERROR_CODE_EPO_CANCELED, null);
                    return;
                }
                switch (errorCode) {
                    // 0 is a complete send, carrying the band's new description plus the delay
                    // from the fetch. 1 is passed on as SEND_EPO_SUCCESS with delay 0, which
                    // doSync follows up in three minutes.
                    case 0: {
                        callback.onResult(ERROR_CODE_SUCCESS, new EpoResult((EpoFragmentDataEntity) response, dataInfo.getNextUpdateDelayInMs()));
                        break;
                    }
                    case 1: {
                        callback.onResult(ERROR_CODE_SEND_EPO_SUCCESS, new EpoResult((EpoFragmentDataEntity) response, 0));
                        break;
                    }
                    case 3: {
                        Logger.info("GpsDebug.DeviceEpoDataUpdater", "Device is mismatch when sync epo data.");
                        callback.onResult(ERROR_CODE_SEND_EPO_MISMATCH, null);
                        break;
                    }
                    // A canceled send is reported with the mismatch code, so doSync arms no new
                    // alarm for it either.
                    case 5: {
                        Logger.info("GpsDebug.DeviceEpoDataUpdater", "Send is cancel.");
                        callback.onResult(ERROR_CODE_SEND_EPO_MISMATCH, null);
                        break;
                    }
                    default: {
                        callback.onResult(ERROR_CODE_SEND_EPO_FAILED, null);
                        break;
                    }
                }
            }
        });
    }

    /**
     * 停止同步epo数据
     */
    public void stop() {
        Logger.info("GpsDebug.DeviceEpoDataUpdater", "stop");
        // Set before release, so callbacks still in flight see STOPPED and discard their result.
        state = STATE_STOPPED;
        release();
    }

    private void release() {
        // Cancels the alarm and the receiver first, then lets EpoClient free its own resources.
        cancelSync();
        this.epoClient.release();
    }

    /**
     * Returns whether another alarm may be armed. Starting from 10, nine non-success results in a
     * row are rescheduled (count 9 down to 1) and the tenth reaches 0 and returns false. Reason 0
     * resets the count to 10.
     */
    private boolean shouldRetry(int reason) {
        switch (reason) {
            case ERROR_CODE_SUCCESS: {
                this.retryCount = RETRY_COUNT_MAX;
                break;
            }
            default: {
                retryCount = retryCount - 1;
                if (this.retryCount <= 0) {
                    return false;
                }
                break;
            }
        }
        return true;
    }

    /**
     * 设置下次epo数据同步
     */
    private void scheduleNext(long delayMs, int reason) {
        Logger.info("GpsDebug.DeviceEpoDataUpdater", "syncNext. operation:" + alarmIntent
                + ",param:" + updateParam + ",delay:" + delayMs
                + ",reason:" + reason + ",retryCount:" + retryCount);

        // Once the budget is spent no alarm is set, and the updater stays quiet until start runs
        // again.
        if (!shouldRetry(reason)) {
            Logger.info("GpsDebug.DeviceEpoDataUpdater", "Cancel syncNext because retry times is over.");
            return;
        }
        if (alarmIntent != null) {
            AlarmManager am = (AlarmManager) WeLoopApplication.getAppContext().getSystemService(Context.ALARM_SERVICE);
            // set replaces any pending alarm for the same PendingIntent, so each updater has at
            // most one alarm outstanding.
            am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delayMs, alarmIntent);
        }
    }

    /**
     * 停止这个会话中的epo同步
     */
    private void cancelSync() {
        // Cancels both the scheduled alarm and the PendingIntent, then unregisters the receiver.
        // Each step is guarded by a null check, so a second call does nothing.
        if (alarmIntent != null) {
            AlarmManager am = (AlarmManager) WeLoopApplication.getAppContext().getSystemService(Context.ALARM_SERVICE);
            am.cancel(alarmIntent);
            alarmIntent.cancel();
            alarmIntent = null;
        }
        if(syncReceiver != null) {
            context.unregisterReceiver(syncReceiver);
            syncReceiver = null;
        }
    }

    /**
     * 创建设置同步epo的定时任务
     */
    private void scheduleSync(int requestCode)
    {
        Intent refreshIntent = new Intent(ACTION_SYNC_EPO_DATA);
        // FLAG_CANCEL_CURRENT cancels an earlier PendingIntent with the same request code, so a
        // repeated start for the same address drops its old alarm.
        alarmIntent = PendingIntent.getBroadcast(context, requestCode, refreshIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        // Registered once per updater; cancelSync clears the field, so the next start registers it
        // again.
        if(syncReceiver == null) {
            syncReceiver = new SyncReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(ACTION_SYNC_EPO_DATA);
            context.registerReceiver(syncReceiver, filter);
        }
    }

    private class SyncReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A receiver registered without a handler runs on the main thread, so doSync starts
            // there.
            doSync();
        }
    }

    private static final String ACTION_SYNC_EPO_DATA = "ACTION_SYNC_EPO_DATA";

    /**
     * 往UI线程中放置runnable
     */
    private void runOnMainThread(Runnable r) {
        // A result that already arrives on the main thread is handled inline, without waiting for
        // a post.
        if(Thread.currentThread() == Looper.getMainLooper().getThread()) {
            r.run();
        } else {
            handler.post(r);
        }
    }

    /**
     * doSync's implementation is called from background threads with one of the ERROR_CODE values.
     */
    public interface FetchCallback {
        void onResult(int code, Object result);
    }

    /**
     * entity is the band's description after a send and is null on the already-latest path; a
     * delayMs of 0 means no delay was given.
     */
    public static class EpoResult {
        public EpoFragmentDataEntity entity;
        public long delayMs;

        public EpoResult(EpoFragmentDataEntity entity, long delayMs) {
            this.entity = entity;
            this.delayMs = delayMs;
        }
    }
}
