/*
 * Runs the main screen's startup checks as a queue of Runnable checkers that run one at a time:
 * each checker either calls runNextChecker to go on, or shows something on the view and stops the
 * chain, often through clearCheckers. start registers the notification detector and the device
 * feature listener, fills the queue and starts notification detection, then asks for harass data,
 * config and, when a device is installed, firmware info. start does not run the queue itself; the
 * queue begins when runNextChecker is called, either by outside code or by the notification and
 * feature listeners, which also add checkers. Firmware results come back through
 * versionCheckCallback once registerVersionCallback has been called, and lead on to an app version
 * check. stop undoes the registrations and drops pending posts and checkers.
 */
package com.yf.smart.weloopx.app.entry.startup;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Process;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.yf.gattlib.core.AppCache;
import com.yf.gattlib.core.BroadcastManager;
import com.yf.gattlib.storage.PreferenceStore;
import com.yf.lib.bluetooth.device.DeviceModel;
import com.yf.lib.event.AppEventBus;
import com.yf.lib.log.Logger;
import com.yf.lib.util.AppInfoUtils;
import com.yf.lib.crypto.DateUtils;
import com.yf.smart.weloopx.app.WeLoopApplication;
import com.yf.smart.weloopx.app.config.AppController;
import com.yf.smart.weloopx.app.entry.SplashScreenActivity;
import com.yf.smart.weloopx.core.model.AppSettingsModel;
import com.yf.smart.weloopx.core.model.ConfigCallback;
import com.yf.smart.weloopx.core.model.ConfigLoader;
import com.yf.smart.weloopx.core.model.DataCallback;
import com.yf.smart.weloopx.core.model.FirmwareModel;
import com.yf.smart.weloopx.core.model.HarassModel;
import com.yf.smart.weloopx.core.model.ServerApi;
import com.yf.smart.weloopx.core.model.UserManager;
import com.yf.smart.weloopx.core.model.WatchfaceParser;
import com.yf.smart.weloopx.core.model.device.BleDeviceManager;
import com.yf.smart.weloopx.core.model.device.BtDeviceState;
import com.yf.smart.weloopx.core.model.entity.ContextParamEntity;
import com.yf.smart.weloopx.core.model.entity.RegisterDateEntity;
import com.yf.smart.weloopx.core.model.entity.UserAccountEntity;
import com.yf.smart.weloopx.core.model.entity.UserReaderEntity;
import com.yf.smart.weloopx.core.model.net.request.AppVersionRequest;
import com.yf.smart.weloopx.core.model.net.result.CheckAccessTokenResult;
import com.yf.smart.weloopx.device.setting.feature.DeviceSettingItem;
import com.yf.smart.weloopx.device.setting.feature.DeviceSettingListener;
import com.yf.smart.weloopx.device.setting.feature.DeviceSettingManager;
import com.yf.smart.weloopx.event.FirmwareUpgradeEvent;
import com.yf.smart.weloopx.event.InvalidAccessTokenEvent;
import com.yf.smart.weloopx.module.base.event.LoginEventBus;
import com.yf.smart.weloopx.module.base.event.QqHealthLoginEvent;
import com.yf.smart.weloopx.module.base.net.NetworkBase;
import com.yf.smart.weloopx.module.device.upgrade.UpgradeChecker;
import com.yf.smart.weloopx.module.personal.qq.helper.QqLoginHelper;

import java.util.ArrayDeque;
import java.util.List;
import java.util.Queue;

/**
 * Presenter for the main entry screen
 */
public class MainEntryPresenter extends NetworkBase {
    /**
     * 启动后依次执行的检查任务。
     * <p/>
     * 包括，检查固件版本并显示升级提示、检查通知权限、执行数据请求等。
     * 可以注册一系列checker到{@link #taskQueue}，然后执行即可。
     */
    private final Queue<Runnable> taskQueue = new ArrayDeque<>();
    private final MainEntryView view;
    private final Context context;
    private Handler handler;
    private NotificationListenerDetector nlServiceDetector;
    /**
     * Set true when runNextChecker starts and false only when the queue is found empty or
     * clearCheckers runs. It stays true while a checker waits on an async callback or stops
     * without clearing, so listeners calling runNextChecker only when it is false do not start a
     * second run.
     */
    private boolean checkerRunning = false;

    /**
     * Firmware version sent in the last firmware request; refreshFirmwareVersion skips a new
     * request while the device still reports this same non-empty version.
     */
    private String lastDeviceVersion = "";//上一次连接设备的版本号

    /**
     * Filled from the launch intent; serverMaintainChecker shows loginMessage and stops the chain
     * when loginSucceeded is true.
     */
    private String loginMessage;
    private boolean loginSucceeded, fromQqHealth;

    /**
     * Receives FirmwareModel results only after registerVersionCallback, and stop removes it. Both
     * branches end in requestAppVersionCheck, so the app version is checked whether or not the
     * firmware lookup succeeded.
     */
    private ConfigCallback versionCheckCallback = new ConfigCallback() {

        @Override
        public void onSuccess() {
            Logger.debug(TAG, " versionCheckCallback   will call back showDeviceState()");
            MainEntryPresenter.this.view.showDeviceState(BleDeviceManager.getInstance().getDeviceModel(),
                    BleDeviceManager.getInstance().getDeviceState(),
                    FirmwareModel.getInstance().hasNewFirmware());

            // Copies the new-firmware flag into BleDeviceManager, then broadcasts it as a
            // FirmwareUpgradeEvent.
            BleDeviceManager.getInstance().setHasNewFirmware(FirmwareModel.getInstance().hasNewFirmware());

            AppEventBus.getInstance().post(new FirmwareUpgradeEvent(FirmwareModel.getInstance().hasNewFirmware()));
            //判断固件是否是强制版本升级
            if (isForceUpgrade()) {
                Logger.warn(TAG, "versionCheckCallback, isForceUpgrade, showFirmwareOldTip");
                view.showFirmwareOldTip();
            }
            MainEntryPresenter.this.requestAppVersionCheck();
        }

        @Override
        public void onError(int i, String s) {
            Logger.warn(TAG, "check firmware version error: " + i);
            //失败后仍检查App版本
            MainEntryPresenter.this.requestAppVersionCheck();
        }
    };

    /**
     * Reads the login extras only when both the intent and its extras are non-null. Otherwise
     * loginSucceeded and fromQqHealth keep their false defaults.
     */
    public MainEntryPresenter(@NonNull Context context, @NonNull MainEntryView view,
                              Intent intent) {
        this.view = view;
        this.context = context;
        handler = new Handler();

        if (intent != null) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                String loginResult = extras.getString("login_result");
                String loginMsg = extras.getString("login_msg");
                // Calling equalsIgnoreCase on the literal means a missing FROM extra gives false
                // rather than throwing.
                boolean fromQq = "qqhealth".equalsIgnoreCase(extras.getString("FROM"));

                // Only this exact result value arms serverMaintainChecker; any other or missing
                // value leaves loginSucceeded false.
                if ("2020".equals(loginResult)) {
                    loginMessage = loginMsg;
                    loginSucceeded = true;
                }
                if (fromQq) {
                    fromQqHealth = true;
                }
            }
        }
        // Created here but not usable until start calls register, which gives it a handler and
        // context.
        nlServiceDetector = new NotificationListenerDetector();
    }

    public void start() {
        // register must come before detect, because detect and its timeout use the handler and
        // context that register sets.
        nlServiceDetector.register(context);
        DeviceSettingManager.getInstance().addListener(featureListener);
        //初始化检测队列
        enqueueCheckers();
        //通知权限状态回传监听
        nlServiceDetector.setStatusListener(nlServiceListener);
        //开始检测通知权限
        nlServiceDetector.detect();
        refreshHarassVersion();
        ConfigLoader.getInstance().load();
        //刷新手环界面状态信息
        view.showDeviceState(BleDeviceManager.getInstance().getDeviceModel(),
                BleDeviceManager.getInstance().getDeviceState(),
                FirmwareModel.getInstance().hasNewFirmware());

        // Without an installed device no firmware request is made here; featureListener makes it
        // later once the device's features are ready.
        if (BleDeviceManager.getInstance().getDeviceState().isInstalled()) {
            refreshFirmwareVersion();
        }
    }

    /**
     * Kept separate from start, so the firmware callback only fires after this is called. Calling
     * it twice adds the same callback object twice unless FirmwareModel ignores duplicates.
     */
    public void registerVersionCallback() {
        FirmwareModel.getInstance().addCallback(versionCheckCallback);
    }

    /**
     * True only when all three hold: the server marks the upgrade as forced, the device can be
     * upgraded, and a device is installed.
     */
    private boolean isForceUpgrade() {

        Logger.warn(TAG, "isForceUpgrade, firmwareModel.isForceUpgrade() = " + FirmwareModel.getInstance().isForceUpgrade() +
                ", btModel.getCanUpgradeFirmware() = " + BleDeviceManager.getInstance().getCanUpgradeFirmware());
        return FirmwareModel.getInstance().isForceUpgrade()
                && BleDeviceManager.getInstance().getCanUpgradeFirmware()
                && BleDeviceManager.getInstance().getDeviceState().isInstalled();
    }

    public void stop() {
        nlServiceDetector.unregister(context);
        // Removes runnables that nlServiceListener posted but has not yet run, so no checker is
        // queued after stop.
        handler.removeCallbacksAndMessages(null);
        clearCheckers();
        DeviceSettingManager.getInstance().removeListener(featureListener);
        FirmwareModel.getInstance().removeCallback(versionCheckCallback);
    }

    //刷新手环固件版本信息
    private void refreshFirmwareVersion() {
        Logger.info(TAG, "refreshFirmwareVersion()");
        ContextParamEntity contextParam = new ContextParamEntity();
        BleDeviceManager deviceManager = BleDeviceManager.getInstance();
        // Appending "" turns a null info into the text "null", so the split never throws. For
        // example, "Band X 00AB" gives deviceId "00AB", and text without spaces is used whole.
        String simpleInfo = deviceManager.getSimpleInfo() + "";
        //取设备信息中以空格分隔的最后一段作为deviceId
        String[] simpleInfos = simpleInfo.split(" ");
        String deviceId = simpleInfos[simpleInfos.length - 1];

        // A repeat with the same version sends no firmware request. It still runs the app version
        // check, so the chain that versionCheckCallback would normally start still happens.
        if (lastDeviceVersion.equals(deviceManager.getSoftVersion()) && !TextUtils.isEmpty(lastDeviceVersion)) {
            Logger.info(TAG, "not need to refreshFirmwareVersion");
            requestAppVersionCheck();
            return;
        }
        // The version is recorded before the request is sent. A later call with the same version
        // is skipped whatever this request's outcome.
        lastDeviceVersion = deviceManager.getSoftVersion();

        contextParam.setAccessToken(UserManager.getInstance().getAccessToken())
                .setAppVersion(AppInfoUtils.getVersionName(this.context))
                .setDeviceId(deviceId)
                .setDeviceMac(deviceManager.getMac())
                .setDeviceSoftVersion(deviceManager.getSoftVersion())
                .setSerialNumber(deviceManager.getSerialNumber())
                .setModelNumber(deviceManager.getModelNumber())
                .setReleaseType(AppController.getInstance().getReleaseType())
                .setProtocolVersion(deviceManager.getProtocolVersion());

        // The answer arrives through FirmwareModel's callbacks, such as versionCheckCallback.
        FirmwareModel.getInstance().requestFirmwareInfo(contextParam);
    }

    //检查App新版本
    private void requestAppVersionCheck() {
        AppVersionRequest entity = new AppVersionRequest();
        entity.setAppVersion(AppInfoUtils.getVersionName(WeLoopApplication.getAppContext()));
        entity.setModel(BleDeviceManager.getInstance().getDeviceModel().getModel());
        entity.setReleaseType(String.valueOf(AppController.getInstance().getReleaseType()));
        FirmwareModel.getInstance().checkAppVersion(entity, new ConfigCallback() {
            @Override
            public void onSuccess() {
                new UpgradeChecker().check();
                Logger.info(TAG, "isUpppp = " + FirmwareModel.getInstance().hasNewFirmware());
                refreshDeviceState();
            }

            @Override
            public void onError(int i, String s) {
                refreshDeviceState();
            }
        });
    }

    private void refreshDeviceState() {
        view.showDeviceState(BleDeviceManager.getInstance().getDeviceModel(),
                BleDeviceManager.getInstance().getDeviceState(),
                FirmwareModel.getInstance().hasNewFirmware());
        AppEventBus.getInstance().post(new FirmwareUpgradeEvent(FirmwareModel.getInstance().hasNewFirmware()));
    }

    /**
     * Downloads harass data when no last-check time is stored, or when more minutes than the
     * interval have passed since it. This method reads the stored time but never writes it.
     */
    private void refreshHarassVersion() {
        String keyLastCheckTimes = "KEY_LAST_CHECK_HARASS_VERSION_TIME";
        String lastCheckTimes = AppCache.getInstance().getPreferences().getString(keyLastCheckTimes, "");
        String TAG = "MainEntryPresenter";
        Logger.debug(TAG, " refreshHarassVersion() lastCheckTimes = " + lastCheckTimes);
        if (TextUtils.isEmpty(lastCheckTimes)) {
            Logger.debug(TAG, " lastCheckTimes is empty running download");
            HarassModel.getInstance().download();
        } else {
            String currentTimes = DateUtils.getCurrentTime("yyyy-MM-dd HH:mm");
            // Example: with the normal interval of 1440 minutes, an elapsed time of 1441 downloads
            // and exactly 1440 does not. On the alpha server, 11 minutes is enough.
            int elapseTime = DateUtils.getElapsedMinutes(lastCheckTimes, currentTimes);
            boolean alphaServerEnv = AppCache.getInstance().getPreferences().getBoolean("KEY_SERVER_ALPHA", false);
            //检查间隔：正式服务器1天，alpha服务器10分钟
            int timeInterval = 60 * 24;
            if (alphaServerEnv) {
                timeInterval = 10;
            }
            Logger.debug(TAG, " elapseTime = " + elapseTime + ", timeInterval = " + timeInterval);
            if (elapseTime > timeInterval) {
                HarassModel.getInstance().download();
            }
        }
    }

    /**
     * Ignores null and any Runnable already waiting, so listeners that re-add the same checker
     * instances never queue them twice.
     */
    private void enqueueChecker(Runnable r) {
        synchronized (taskQueue) {
            if (r != null && !taskQueue.contains(r)) {
                taskQueue.add(r);
            }
        }
    }

    /**
     * Runs the next checker on the caller's thread while holding the queue lock. A checker that
     * continues synchronously re-enters here, which the reentrant lock allows. Async callbacks
     * call back in later from their own thread.
     */
    public void runNextChecker() {
        synchronized (taskQueue) {
            checkerRunning = true;
            if (taskQueue.isEmpty()) {
                checkerRunning = false;
                return;
            }
            Runnable next = taskQueue.poll();
            if (next == null) {
                checkerRunning = false;
                return;
            }
            next.run();
        }
    }

    /**
     * Ends the current chain. A checker that calls this and shows a dialog leaves nothing to run
     * until new checkers are queued.
     */
    public void clearCheckers() {
        synchronized (taskQueue) {
            checkerRunning = false;
            taskQueue.clear();
        }
    }

    //初始化检测队列
    private void enqueueCheckers() {
        //清空队列
        clearCheckers();
        //异常退出检测
        enqueueChecker(errorExitChecker);
        //检查用户信息是否填写完成
        enqueueChecker(userInfoChecker);
        //检测服务器是否维护中
        enqueueChecker(serverMaintainChecker);
        //检测access_token是否失效
        enqueueChecker(accessTokenChecker);
        //获取注册时间
        enqueueChecker(registerTimeChecker);

        // Firmware and sync checkers are queued here only for an installed device; featureListener
        // queues them later otherwise.
        if (BleDeviceManager.getInstance().getDeviceState().isInstalled()) {
            //检查设备固件是否需要升级
            enqueueChecker(firmwareVersionChecker);
            enqueueChecker(synchronizingChecker);
        }
        //自定义字体提示
        enqueueChecker(resourceUpdateChecker);

    }

    public boolean isSyncEnabled() {
        return AppSettingsModel.getInstance().isResourceUpdateNeeded();
    }

    private static final String TAG = "MainEntryPresenter";

    /**
     * Queued for STATUS_DISABLE. It shows the tip and does not call runNextChecker, so the chain
     * waits there until something else advances it.
     */
    private final Runnable connectedTask = new Runnable() {
        @Override
        public void run() {
            view.showNotificationDisabledTip();
        }
    };
    /**
     * Queued for STATUS_DISABLE_NEED_GUIDANCE. Like connectedTask, it shows the guide without
     * advancing the chain.
     */
    private final Runnable disconnectedTask = new Runnable() {
        @Override
        public void run() {
            view.showNotificationGuide();
        }
    };

    // 设备功能列表更新后的动作
    private final DeviceSettingListener featureListener = new DeviceSettingListener() {
        @Override
        public void onFeaturesChanged(@Nullable List<DeviceSettingItem> arg0, @Nullable DeviceSettingItem arg1) {
            // Acts only when the device is installed and its feature list is ready. It then
            // refreshes firmware info, repaints the device state and queues the device checkers,
            // which enqueueChecker drops if they are already waiting.
            BtDeviceState state = BleDeviceManager.getInstance().getDeviceState();
            //如果设备已安装且功能列表就绪，继续后面的逻辑
            if (state.isInstalled()) {
                if (DeviceSettingManager.getInstance().isFeatureReady()) {
                    refreshFirmwareVersion();

                    Logger.debug(TAG, " featureListener  will call back showDeviceState()");

                    view.showDeviceState(BleDeviceManager.getInstance().getDeviceModel(), state,
                            FirmwareModel.getInstance().hasNewFirmware());

                    //检查设备固件是否需要升级
                    enqueueChecker(firmwareVersionChecker);
                    //更新字体文件
                    enqueueChecker(resourceUpdateChecker);
                    enqueueChecker(synchronizingChecker);
                    // Starts the queue only when no chain is active; otherwise the new checkers
                    // wait for the running chain to reach them.
                    if (!checkerRunning) {
                        runNextChecker();
                    }
                }
            }
        }

        @Override
        public void onFeaturesReset() {

        }
    };

    /**
     * Handles only the two disabled states, and ignores every other status. The work is posted to
     * the presenter's handler, so queueing and runNextChecker run on that handler's thread, and
     * stop can cancel them.
     */
    private final NotificationListenerDetector.StatusListener nlServiceListener =
            new NotificationListenerDetector.StatusListener() {
                @Override
                public void onStatusChanged(int status) {
                    Logger.info(TAG, "nlservice status = " + status);
                    switch (status) {
                        case NotificationListenerDetector.STATUS_DISABLE:
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    enqueueChecker(connectedTask);
                                    if (!checkerRunning) {
                                        runNextChecker();
                                    }
                                }
                            });
                            break;
                        case NotificationListenerDetector.STATUS_DISABLE_NEED_GUIDANCE:
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    enqueueChecker(disconnectedTask);
                                    if (!checkerRunning) {
                                        runNextChecker();
                                    }
                                }
                            });
                            break;
                        default:
                            break;
                    }
                }
            };


    /**
     * access token checker
     */
    private final Runnable accessTokenChecker = new Runnable() {
        @Override
        public void run() {
            logCheckerStep("accessTokenChecker");
            // check access_token is valid
            ServerApi.getInstance().checkAccessToken(new DataCallback<CheckAccessTokenResult>() {
                @Override
                public void onSuccess(CheckAccessTokenResult result) {
                    // verify empty String
                    String valid = result.getTokenIsValid();
                    // Only the exact value "N" ends the chain and raises InvalidAccessTokenEvent.
                    // An empty or other value, or a failed request, goes on to the next checker.
                    if (!TextUtils.isEmpty(valid) && valid.equals("N")) {
                        //返回的数据中TokenIsValid为N，说明access_token已经失效，需要重新登录
                        clearCheckers();
                        AppEventBus.getInstance().post(new InvalidAccessTokenEvent());
                    } else {
                        runNextChecker();
                    }
                }

                @Override
                public void onError(int errorCode, String msg) {
                    runNextChecker();
                }
            });
        }
    };

    /**
     * Fetches the register date only for a logged-in user whose stored date is empty. The chain
     * continues after success, failure, or when no fetch is needed.
     */
    private final Runnable registerTimeChecker = new Runnable() {
        @Override
        public void run() {
            logCheckerStep("getRegisterTimeChecker");
            UserReaderEntity currentUser = UserManager.getInstance().getCurrentUser();
            if (currentUser == null) {
                runNextChecker();
                return;
            }

            if (TextUtils.isEmpty(currentUser.getRegisterDate())) {
                UserManager.getInstance().fetchRegisterDate(new DataCallback<RegisterDateEntity>() {
                    @Override
                    public void onSuccess(RegisterDateEntity registerDateEntity) {
                        runNextChecker();
                    }

                    @Override
                    public void onError(int errorCode, String msg) {
                        runNextChecker();
                    }
                });
            } else {
                runNextChecker();
            }
        }
    };

    /**
     * Checks for an upgrade in progress first, so the upgrading dialog takes precedence over the
     * too-old tip. Either dialog ends the chain, and only the normal case continues.
     */
    private final Runnable firmwareVersionChecker = new Runnable() {
        @Override
        public void run() {
            logCheckerStep("deviceFirmwareVersionChecker");
            if (BleDeviceManager.getInstance().isUpgrading()) {
                // firmware upgrade running, show upgrade dialog
                clearCheckers();
                view.showFirmwareUpgradingDialog();
            } else if (isDeviceFirmwareTooOld()) {
                // firmware too old, show upgrade tip
                clearCheckers();
                Logger.warn(TAG, "deviceFirmwareVersionChecker, isDeviceFirmwareTooOld, showFirmwareOldTip");
                view.showFirmwareOldTip();
            } else {
                runNextChecker();
            }
        }
    };
    /**
     * A needed resource update for a connected device ends the chain and sends the FONT_RESTORE
     * broadcast. A disconnected device, or no pending update, continues.
     */
    private final Runnable resourceUpdateChecker = new Runnable() {
        @Override
        public void run() {
            Logger.info(TAG, "resourceUpdateChecker");
            BtDeviceState state = BleDeviceManager.getInstance().getDeviceState();
            if (state.isConnected() && AppSettingsModel.getInstance().isResourceUpdateNeeded()) {
                clearCheckers();
                Intent intent = new Intent("com.yf.smart.weloop.action.FONT_RESTORE");
                BroadcastManager.getInstance().sendBroadcast(intent);
            } else {
                runNextChecker();
            }
        }
    };

    /**
     * Posts the QQ health login event only when the app was launched from QQ health, and always
     * continues.
     */
    private final Runnable synchronizingChecker = new Runnable() {
        @Override
        public void run() {
            logCheckerStep("synchronizingChecker");

            if (fromQqHealth) {
                LoginEventBus.getInstance().post(new QqHealthLoginEvent());
            }

            runNextChecker();
        }
    };
    // error exit checker
    private final Runnable errorExitChecker = new Runnable() {
        @Override
        public void run() {
            logCheckerStep("errorExitChecker");
            AppCache caches = AppCache.getInstance();
            PreferenceStore preferences = caches.getPreferences();

            // error exit check
            int processId = preferences.getInt("processId", 0);
            int currentProcessId = Process.myPid();
            long currentVersionCode = AppInfoUtils.getVersionCode(context);

            if (processId == 0) {
                // no process id recorded yet
                preferences.putInt("processId", currentProcessId);
                preferences.putLong("lastAppVersionCode", currentVersionCode);
                runNextChecker();
            } else if (currentProcessId == processId) {
                runNextChecker();
            } else {
                // A different pid with an unchanged version code is taken as an abnormal exit of
                // the earlier process. For example, stored pid 1234 and current pid 5678, both on
                // version 42, shows the dialog. A changed version code records the new values
                // and goes on with the next checker.
                long lastVersionCode = preferences.getLong("lastAppVersionCode", currentVersionCode);
                // The stored pid is updated before branching. A later run of this checker in the
                // same process therefore takes the matching-pid branch and continues.
                AppCache.getInstance().getPreferences().putInt("processId", currentProcessId);

                if (currentVersionCode == lastVersionCode) {
                    // Shows the dialog without calling runNextChecker, so the chain pauses here.
                    view.showErrorExitDialog();
                } else {
                    AppCache cacheUtils = AppCache.getInstance();
                    cacheUtils.getPreferences().putInt("processId", currentProcessId);
                    cacheUtils.getPreferences().putLong("lastAppVersionCode", currentVersionCode);
                    runNextChecker();
                }
            }
        }
    };

    private final Runnable serverMaintainChecker = new Runnable() {
        @Override
        public void run() {
            logCheckerStep("serverMaintainChecker");
            if (loginSucceeded) {
                view.showServerMaintain(loginMessage);
                clearCheckers();
            } else {
                runNextChecker();
            }
        }
    };

    private final Runnable userInfoChecker = new Runnable() {
        @Override
        public void run() {
            // Shows the complete-info screen when weight or stature is 0 or the nickname is empty.
            // The chain then pauses without being cleared. A missing user or account skips the
            // check.
            logCheckerStep("checkUserInfoComplete");
            UserReaderEntity currentUser = UserManager.getInstance().getCurrentUser();
            if (currentUser != null) {
                UserAccountEntity account = currentUser.getUserEntity();
                if (account == null) {
                    runNextChecker();
                    return;
                }

                if (account.getWeight() == 0
                        || account.getStature() == 0
                        || TextUtils.isEmpty(account.getNickname())) {
                    view.showCompleteUserInfo();
                } else {
                    runNextChecker();
                }
            } else {
                runNextChecker();
            }
        }
    };

    private final Runnable appVersionChecker = new Runnable() {
        @Override
        public void run() {
            Logger.info(TAG, "checkAppVersion");
            // Runs the check only when SplashScreenActivity.splashShown is set, and otherwise
            // continues at once.
            if (!SplashScreenActivity.splashShown) {
                runNextChecker();
            } else {
                AppVersionRequest entity = new AppVersionRequest();
                Context appContext = context;
                String deviceModel = "";
                String appVersion = "";
                // Without a device model, both model and app version are sent empty.
                if (BleDeviceManager.getInstance().getDeviceModel() != DeviceModel.NULL) {
                    Logger.info(TAG, BleDeviceManager.getInstance().getDeviceModel().getModel());
                    deviceModel = BleDeviceManager.getInstance().getDeviceModel().getModel();
                    appVersion = AppInfoUtils.getVersionName(appContext);
                }
                entity.setAppVersion(appVersion);
                entity.setModel(deviceModel);
                entity.setReleaseType(String.valueOf(AppController.getInstance().getReleaseType()));
                FirmwareModel.getInstance().checkAppVersion(entity, new ConfigCallback() {
                    @Override
                    public void onSuccess() {
                        runNextChecker();
                    }

                    @Override
                    public void onError(int i, String s) {
                        runNextChecker();
                    }
                });
                // Clears the flag right after sending the request, before its answer arrives, so a
                // second run skips the check.
                SplashScreenActivity.splashShown = false;
            }
        }
    };

    /**
     * Forced upgrade counts as too old first; otherwise the decision is left to
     * FirmwareModel.isFirmwareTooOld.
     */
    private boolean isDeviceFirmwareTooOld() {
        if (isForceUpgrade()) {
            return true;
        }
        return FirmwareModel.getInstance().isFirmwareTooOld();
    }

    private static void logCheckerStep(String step) {
        Logger.trace(TAG, step);
    }

    /**
     * 触发QQ登录流程
     */
    public void startQqLogin() {
        QqLoginHelper helper = new QqLoginHelper();
        helper.login();
    }

    /**
     * 解析表盘文件
     */
    public void parseWatchfaceFile(Uri uri) {
        Log.i(TAG, "------>  1. start parse watchface file startTime = " + System.currentTimeMillis());
        WatchfaceParser.getInstance().parse(uri, new ConfigCallback() {
            @Override
            public void onSuccess() {
                Log.i(TAG, "------>success end.  parse watchface file success endTime = " + System.currentTimeMillis());
                view.onWatchfaceParsed();
            }

            @Override
            public void onError(int i, String s) {
                Log.i(TAG, "------>error end.  parse watchface file success endTime = " + System.currentTimeMillis());
                if (i == 90006) {
                    view.onWatchfaceZipError();
                } else if (i == 90007) {
                    view.onWatchfaceBinError();
                } else {
                    view.onWatchfaceParseError();
                }
            }
        });
    }
}
