/*
 * Screens events by their source package. This app's own package always passes, packages in the
 * built-in set are marked ignored, and any other package must appear in the stored WhiteApp list.
 * The stored list is seeded once from the static allowed-package array, cached as a set, and
 * reloaded whenever the update-white-app broadcast arrives.
 */
package com.yf.gattlib.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.yf.gattlib.core.BroadcastManager;
import com.yf.gattlib.core.ContextHolder;
import com.yf.gattlib.db.InitialState;
import com.yf.gattlib.db.WhiteApp;
import com.yf.lib.log.Logger;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PackageFilter implements NotificationFilter {
    private static final String TAG = Logger.makeTag(new String[]{"GattServer", "PackageFilter"});
	/**
	 * The array is static, so every instance and seedWhiteApps share the last array set; a null
	 * argument is stored as an empty array.
	 */
	private static String[] allowedPackages = {};

	static void setAllowedPackages(String[] allowedPackages) {
		if (allowedPackages == null) {
			PackageFilter.allowedPackages = new String[0];
		} else {
			PackageFilter.allowedPackages = allowedPackages;
		}
	}

	public static String[] getAllowedPackages() {
		return allowedPackages;
	}

	/**
	 * Runs once per InitialState: after the flag is saved, later calls copy nothing, even if the
	 * allowed array has changed.
	 */
	public static void seedWhiteApps() {
		InitialState is = InitialState.obtianInitailState();

		if (is.isInitialled) {
			return;
		}

		String[] whiteApps = getAllowedPackages();

		for (String whiteApp : whiteApps) {
			WhiteApp.addWhiteApp(whiteApp);
		}

		is.isInitialled = true;
		is.save();
	}

	// 初始化白名单
	private Set<String> builtinWhitelist = new HashSet<>();

	private Set<String> installedPackages;

	/**
	 * Fills the built-in set, loads the stored list, then subscribes to the update broadcast so
	 * each later broadcast rebuilds the set. Events from packages in the built-in set are returned
	 * as IGNORED by filter.
	 */
	PackageFilter() {
		builtinWhitelist.add("com.google.android.inputmethod.pinyin");
		builtinWhitelist.add("android");
		builtinWhitelist.add("com.android.settings");
		builtinWhitelist.add("com.qihoo360.mobilesafe");
		builtinWhitelist.add("com.android.vending");
		builtinWhitelist.add("com.wandoujia.phoenix2");
		builtinWhitelist.add("com.policydm");
		builtinWhitelist.add("com.tencent.android.qqdownloader");
		builtinWhitelist.add("com.android.providers.downloads");
		builtinWhitelist.add("com.oppo.usbselection");
		builtinWhitelist.add("com.android.providers.media");
		builtinWhitelist.add("com.nero.android.htc.sync");
		builtinWhitelist.add("com.android.systemui");
		builtinWhitelist.add("com.sonymobile.runtimeskinning.core");
		builtinWhitelist.add("com.qihoo.appstore");
		builtinWhitelist.add("com.tencent.qqpimsecure");
		builtinWhitelist.add("com.baidu.security");
		builtinWhitelist.add("com.android.wcnsettings");
		builtinWhitelist.add("com.vivo.dream.music");
		builtinWhitelist.add("com.android.bbkmusic");
		builtinWhitelist.add("com.hiapk.marketpho");
		builtinWhitelist.add("cn.kuwo.player");
		builtinWhitelist.add("com.sohu.inputmethod.sogou");
		builtinWhitelist.add("com.meizu.media.music");
		builtinWhitelist.add("com.android.packageinstaller");
		builtinWhitelist.add("com.iqoo.secure"); //各种其他过滤白名单
		builtinWhitelist.add("com.xunlei.downloadprovider"); //各种其他过滤白名单
		builtinWhitelist.add("com.osp.app.signin"); //各种其他过滤白名单
		builtinWhitelist.add("com.android.incallui");
		builtinWhitelist.add("com.kenai.battery");
		builtinWhitelist.add("com.qihoo360.mobilesafe_meizu");
		builtinWhitelist.add("com.android.phone");
		builtinWhitelist.add("com.google.android.dialer");

		builtinWhitelist.add("com.yf.smart.weloopx.alpha");
		builtinWhitelist.add("com.yf.smart.weloopx.beta");
		builtinWhitelist.add("com.yf.smart.weloopx.dist");

		reloadWhiteApps();

		// 注册广播接收
		BroadcastManager.getInstance().registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				reloadWhiteApps();
			}
		}, new IntentFilter("com.yf.gattlib.intent.action.ACTION_UPDATE_WHITE_APP"));
		
		ownPackage = ContextHolder.getInstance().getContext().getPackageName();
	}

	/**
	 * Seeding runs first so the very first load already includes the allowed packages; the set is
	 * rebuilt and swapped in whole rather than edited in place.
	 */
	private void reloadWhiteApps() {
		Logger.debug(TAG, "初始化默认接受push消息的app");
		seedWhiteApps();

		Set<String> packages = new HashSet<>();
		List<WhiteApp> wps = WhiteApp.obtainAllWhiteApp();
		for (WhiteApp wp : wps) {
			packages.add(wp.pkg);
		}

		installedPackages = packages;
	}

	private String ownPackage;

	private boolean isBuiltinWhitelisted(String pkg) {
		return (builtinWhitelist.contains(pkg));
	}

	/**
	 * Order matters, because the own-package check comes before the built-in set. For example, an
	 * own-package event passes, one from "com.android.settings" becomes IGNORED, and one from a
	 * package absent from the stored list also becomes IGNORED.
	 */
	@Override
	public NotificationEvent filter(NotificationEvent e) {

		NotifySource ni = e.source;

		String pkg = ni.getPackageName();
		if (pkg.equals(ownPackage)) {
			return e;
		}

		if (isBuiltinWhitelisted(ni.getPackageName())) {
            Logger.warn(TAG, " 忽略这个应用的通知");
			return NotificationEvent.IGNORED;
		}

		// If installedPackages were null, every package would get through here, but the
		// constructor always sets it.
		if (installedPackages != null && !installedPackages.contains(pkg)) {
			return NotificationEvent.IGNORED;
		}

		return e;

	}

}
