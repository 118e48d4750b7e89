/*
 * Starts the app process: it saves the application context, runs the setup steps, then starts the
 * main service with 0L. Crash reporting and upgrade checks, the app controller and logging are set
 * up in every process. Libraries, the device module, notification filters, manifest meta-data,
 * third-party SDKs and network config are set up only in the main process. Order counts: logging
 * reads the run mode from the controller, so it follows AppController.initialize, and network
 * config runs last, reading the version, run mode and user id.
 */
package com.yf.smart.weloopx.app;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.multidex.MultiDexApplication;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.tencent.bugly.Bugly;
import com.tencent.bugly.beta.Beta;
import com.tencent.bugly.crashreport.CrashReport;
import com.yf.base.app.util.AppInfoUtil;
import com.yf.gattlib.core.GattLib;
import com.yf.gattlib.notification.NotificationDispatcher;
import com.yf.gattlib.notification.PackageFilter;
import com.yf.lib.bluetooth.device.TimeZoneUtil;
import com.yf.lib.crypto.DateUtils;
import com.yf.lib.log.Logger;
import com.yf.lib.util.net.NetConfig;
import com.yf.sdk.UmengBootstrap;
import com.yf.smart.weloopx.app.control.AppController;
import com.yf.smart.weloopx.app.control.AppEvent;
import com.yf.smart.weloopx.app.entry.MainActivity;
import com.yf.smart.weloopx.core.model.UserManager;
import com.yf.smart.weloopx.core.model.net.http.HttpCache;
import com.yf.smart.weloopx.core.model.net.http.ServerUrls;
import com.yf.smart.weloopx.module.base.service.MainService;
import com.yf.smart.weloopx.module.device.control.init.DeviceBootstrap;

import org.xutils.x;

public class WeLoopApplication extends MultiDexApplication {

    /**
     * Filled from manifest meta-data by loadMetaData; null in other processes or if reading
     * failed.
     */
    public static String wechatAppId, wechatAppSecret, qqAppId;
    /**
     * Set at the start of onCreate and null before that; getVersionName depends on it.
     */
    private static Context appContext;

    public static Context getAppContext() {
        return appContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        initBase();
        // Runs in every process, outside the main-process check.
        MainService.start(appContext, 0L);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    public void initBase() {
        long timeStart = System.currentTimeMillis();
        initBugly();
        AppController.initialize();
        initLog();
        /***** 主进程做的事 *****/
        if (isMainProcess()) {
            initXUtils();
            // 初始化fresco
            Fresco.initialize(getApplicationContext());
            GattLib.getInstance().init(this);
            initServices();
            AppStartup.run();
            loadMetaData();
            initThirdPartySdk();
            initNetConfig();
            Logger.record("WeLoopApplication", "WeLoopApplication.initBase waste " + (System.currentTimeMillis() - timeStart) + "ms");
        }
    }

    public void initDisplay() {
        long timeStart = System.currentTimeMillis();
        Logger.debug("WeLoopApplication", "WeLoopApplication.initDisplay waste " + (System.currentTimeMillis() - timeStart) + "ms");
    }

    private void loadMetaData() {
        try {
            ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = appInfo.metaData;
            // A missing meta-data bundle or any lookup error is caught and logged, leaving these
            // fields unchanged.
            wechatAppId = bundle.getString("wechat_app_id");
            wechatAppSecret = bundle.getString("wechat_app_secret");
            qqAppId = bundle.getString("qq_app_id");
            ServerUrls.getInstance().setBaseUrl(bundle.getString("server_base_url"));
        } catch (Exception e) {
            Logger.exception("app", e);
        }
    }

    /* 初始化后台服务和页面无关的东西 */
    private void initServices() {
        initHttpCache();
        initDeviceModule();
        initNotificationFilter();
    }

    /**
     * 通知过滤
     */
    private void initNotificationFilter() {
        TimeZoneUtil.setOffsetUnit(0);
        DateUtils.setDatePatterns("yyyy-MM-dd", "yyyy-MM");
        NotificationDispatcher.getInstance().addKeywordFilter(new String[]{"Touch for more information", "正在运行", ":下载", "后台运行", "正在下载",
                "上次同步", "发送通知消息", "正在QQ电话", "视频聊天中", "轻击以继续", "语音聊天中", "点击按钮立即同步数据", "正在QQ视频电话",
                "点击了解详情或停止应用", "qqsport-sport", "点击进入app连接设备", "已连接", "未连接", ".apk:", "下载了",
                "运行中", "正在呼叫你", "邀请你视频电话"
        });
        NotificationDispatcher.getInstance().addPackageFilter(new String[]{"com.tencent.mm", "com.tencent.mobileqq",
                "com.sina.weibo", "com.yf.smart.sms", "com.yf.smart.phone", "com.xiaomi.xmsf"});
        PackageFilter.seedWhiteApps();
    }

    /**
     * 判断是否为主进程
     */
    private boolean isMainProcess() {
        String processName = AppInfoUtil.getProcessName(getApplicationContext());
        Logger.debug("WeLoopApplication", "processName: " + processName);
        // A missing process name counts as not main; secondary processes carry a ':' in their
        // name, so only names without one pass.
        if (TextUtils.isEmpty(processName)) {
            return false;
        } else {
            return !processName.contains(":");
        }
    }

    /* 初始化HttpCache */
    private void initHttpCache() {
        // The cache lives in the app cache dir, capped at 10 * 1024 * 1024 = 10,485,760 bytes.
        HttpCache.init(getCacheDir().getAbsolutePath(), 10 * 1024 * 1024L);
    }

    /* 初始化日志 */
    private void initLog() {
        int runMode = AppController.getInstance().getRunMode();
        // Run mode 1 logs only errors; any other mode logs everything from VERBOSE up.
        Logger.init(this, runMode == 1 ? Log.ERROR : Log.VERBOSE);
    }

    /* 初始化设备模块 */
    private void initDeviceModule() {
        // The bootstrap object is not kept; the event then goes out as on_app_create with this
        // application as its argument.
        new DeviceBootstrap();
        AppController.getInstance().dispatchEvent(AppEvent.on_app_create, 0, this);
    }

    /* 初始化网络配置 */
    private void initNetConfig() {
        NetConfig.getInstance().setVersionName(getVersionName());
        int runMode = AppController.getInstance().getRunMode();
        NetConfig.getInstance().setRunMode(runMode);
        NetConfig.getInstance().setUserId(UserManager.getInstance().getUserId());
    }

    /* 初始化xutils */
    private void initXUtils() {
        x.Ext.init(this);
    }

    /**
     * 获取版本名称
     */
    public String getVersionName() {
        PackageInfo packInfo;
        String versionName = "";

        try {
            packInfo = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0);
            versionName = packInfo.versionName;
            // Every 'a' and 'b' is removed, so "2.1.0b" becomes "2.1.0"; if the package lookup
            // throws, the empty string is returned.
            versionName = versionName.replace("a", "").replace("b", "");
            Logger.info("WeLoopApplication", " Version name = " + versionName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * 初始化app升级
     */
    private void initBugly() {
        Context context = getApplicationContext();
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(context);
        strategy.setAppChannel("dist");
        // The version given here is the stripped one from getVersionName.
        strategy.setAppVersion(getVersionName());
        // 初始化Bugly
        Bugly.init(getApplicationContext(), AppInfoUtil.getBuglyAppId(context), false, strategy);
        // MainActivity is added to Beta.canShowUpgradeActs, the list of activities where upgrade
        // prompts may show.
        Beta.canShowUpgradeActs.add(MainActivity.class);
    }

    private void initThirdPartySdk() {
        UmengBootstrap.initialize(this);
    }
}
