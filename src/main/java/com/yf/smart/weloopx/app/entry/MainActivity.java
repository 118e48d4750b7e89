/*
 * MainActivity is the home screen: a four-tab pager with custom tab views, and the view that
 * MainEntryPresenter drives through a chain of startup checks. The chain is started once in
 * onCreate. Dialogs the presenter asks for then move it on by calling runNextChecker when
 * dismissed, either directly or through onConfirm and onActivityResult. Bus events received from
 * onCreate until onDestroy, plus presenter callbacks, lead to updateTabIcon. That method redraws
 * the device tab's icon on the UI thread. Incoming file URIs, app version results from a LiveData,
 * and app-market hand-off are also handled here.
 */
package com.yf.smart.weloopx.app.entry;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.SDKInitializer;
import com.tencent.bugly.beta.Beta;
import com.tencent.bugly.crashreport.CrashReport;
import com.yf.gattlib.common.BroadcastManager;
import com.yf.gattlib.common.ServiceUtils;
import com.yf.gattlib.notification.NLService;
import com.yf.lib.bus.EventBus;
import com.yf.lib.bluetooth.device.DeviceModel;
import com.yf.lib.log.Logger;
import com.yf.lib.squareup.otto.Subscribe;
import com.yf.lib.util.ListUtils;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.app.AppManager;
import com.yf.smart.weloopx.app.BaseActivity;
import com.yf.smart.weloopx.app.entry.startup.MainEntryPresenter;
import com.yf.smart.weloopx.app.entry.startup.MainEntryView;
import com.yf.smart.weloopx.app.version.AppVersionChecker;
import com.yf.smart.weloopx.app.version.VersionCheckResult;
import com.yf.smart.weloopx.app.version.VersionResult;
import com.yf.smart.weloopx.util.DatabaseManager;
import com.yf.smart.weloopx.util.PermissionUtil;
import com.yf.smart.weloopx.core.model.entity.UserReaderEntity;
import com.yf.smart.weloopx.core.model.CityManager;
import com.yf.smart.weloopx.core.model.DataSyncManager;
import com.yf.smart.weloopx.core.model.UserManager;
import com.yf.smart.weloopx.core.model.device.BleDeviceManager;
import com.yf.smart.weloopx.core.model.device.BtDeviceState;
import com.yf.smart.weloopx.core.model.net.http.ServerUrls;
import com.yf.smart.weloopx.event.CityChangeConfirmEvent;
import com.yf.smart.weloopx.event.FirmwareUpgradeEvent;
import com.yf.smart.weloopx.event.InvalidAccessTokenEvent;
import com.yf.smart.weloopx.event.MainTabSelectEvent;
import com.yf.smart.weloopx.event.QueryVersionEvent;
import com.yf.smart.weloopx.event.ReplaceFragmentEvent;
import com.yf.smart.weloopx.event.third.QqHealthOutOfDateRemindEvent;
import com.yf.smart.weloopx.module.base.login.LoginEventBus;
import com.yf.smart.weloopx.module.base.login.QqHealthLoginEvent;
import com.yf.smart.weloopx.module.base.dialog.ConfirmFragment;
import com.yf.smart.weloopx.module.base.service.MainService;
import com.yf.smart.weloopx.module.device.activity.ProblemDiagnosisActivity;
import com.yf.smart.weloopx.module.device.ui.DeviceStateHelper;
import com.yf.smart.weloopx.module.device.module.firmware.FirmwareUpgradeDialog;
import com.yf.smart.weloopx.module.device.module.firmware.FirmwareUpgradeTipDialog;
import com.yf.smart.weloopx.module.device.module.watchface.activity.MyWatchFaceActivity;
import com.yf.smart.weloopx.module.goal.fragment.GoalFragment;
import com.yf.smart.weloopx.module.login.activity.RegisterAccountInfoActivity;
import com.yf.smart.weloopx.module.personal.fragment.PersonalFragment;
import com.yf.smart.weloopx.module.personal.qq.activity.QqSportActivity;
import com.yf.smart.weloopx.module.sport.fragment.SportFragment;

import java.util.List;

/**
 * Acts as the presenter's view, as the receiver of permission request results, and as the listener
 * that ConfirmFragment dialogs report back to by tag.
 */
public class MainActivity extends BaseActivity implements MainEntryView, PermissionUtil.PermissionCallback, ConfirmFragment.ConfirmListener {
  private final String tag = "MainActivity";
  /**
   * Position in this array is the tab index. createTabView indexes tabTitleIds and tabIconIds by
   * the same position, so all three arrays must keep the same order and length. Index 2 is the
   * device tab: setTabIcon, onKeyDown and the post-registration switch in initViews all hard-code
   * 2.
   */
  public static final Class[] tabFragmentClasses = new Class[]{
      GoalFragment.class,
      SportFragment.class,
      DeviceStateHelper.class,
      PersonalFragment.class,
  };
  private final int[] tabTitleIds = new int[]{
      R.string.daily,
      R.string.ranking,
      R.string.device_settings,
      R.string.me
  };
  private final int[] tabIconIds = new int[]{
      R.drawable.icon_chat,
      R.drawable.icon_contacts,
      R.drawable.icon_discover,
      R.drawable.icon_me
  };
  /**
   * Filled by createTabView, one icon view per tab. Entries stay null until initViews has run,
   * which is why setTabIcon checks entry 2 before using it.
   */
  private ImageView[] tabIconViews = new ImageView[4];
  private LayoutInflater inflater;
  private ViewPager viewPager;
  /**
   * Index 1, the second tab, is the page shown at launch.
   */
  private final int initialTab = 1;
  private int currentTab;
  private MainEntryPresenter presenter;

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_main);
    // Views are built before the presenter starts, so presenter callbacks that update tab icons
    // find tabIconViews already filled.
    initViews();
    EventBus.getInstance().register(this);
    // 监听字体恢复广播
    IntentFilter intentFilter = new IntentFilter();
    intentFilter.addAction("com.yf.smart.weloop.action.FONT_RESTORE");
    BroadcastManager.getInstance().register(fontReceiver, intentFilter);
    // The presenter gets this activity as its view and the launch intent. runNextChecker kicks off
    // the first check; later checks start only when a dialog handler calls it again.
    presenter = new MainEntryPresenter(this, this, getIntent());
    presenter.start();
    presenter.runNextChecker();
    // Only the launch intent's URI is handled here; URIs in later intents arrive through
    // onNewIntent.
    if (getIntent().getData() != null) {
      handleIncomingUri(getIntent().getData());
    }
    AppManager.getInstance().init();
    // Opens the databases on a background thread so the UI thread is not blocked.
    new DatabaseInitTask().execute();
    SDKInitializer.initialize(getApplicationContext());

    // Uses request code 2; onRequestResult is the callback and only logs.
    PermissionUtil.requestPermissions(2, this);

    UserReaderEntity user = UserManager.getInstance().getUser();
    // Crash reports use "0" as the user id when no user is stored, otherwise the user's mobile
    // number.
    if (user == null) {
      CrashReport.setUserId(this, "0");
    } else {
      CrashReport.setUserId(this, user.getMobile());
    }

    Beta.checkUpgrade(false, false);
    MainService.start(this);

    // The observer is bound to this activity's lifecycle. It is registered before checkVersion so
    // the result that check posts is delivered here.
    AppVersionChecker.getInstance().updateLiveData.observe(this, result -> MainActivity.this.handleVersionResult(result));
    AppVersionChecker.getInstance().checkVersion();
  }


  /**
   * Shows the update dialog only when all of these hold: the result is non-null, hasUpdate is set,
   * a VersionResult is present, its version is non-empty, and isVersionUnseen reports that version
   * as unseen. Any failed test drops the result silently.
   */
  private void handleVersionResult(VersionCheckResult result) {
    if (result != null && result.hasUpdate && result.result != null && !TextUtils.isEmpty(result.result.version)) {
      AppVersionChecker appVersionChecker = AppVersionChecker.getInstance();
      boolean shouldUpdate = appVersionChecker.isVersionUnseen(result.result.version);
      if (shouldUpdate) {
        showUpdateDialog(result.result);
      }
    }
  }

  private void initViews() {
    inflater = LayoutInflater.from(this);
    viewPager = findViewById(R.id.contentPanel);
    viewPager.setAdapter(new HomePagerAdapter(getSupportFragmentManager()));
    TabLayout tabLayout = findViewById(R.id.tabLayout);
    tabLayout.setupWithViewPager(viewPager);

    View initialTabView = null;
    // The pager opens on initialTab before the page listener is added, so this starting value
    // stands until the user changes tabs.
    viewPager.setCurrentItem(initialTab, false);
    currentTab = initialTab;
    // Swaps each tab's default view for an inflated icon-plus-title view and keeps the initial
    // tab's view so it can be marked selected later.
    for (int i = 0, n = tabLayout.getTabCount(); i < n; i++) {
      TabLayout.Tab tab = tabLayout.getTabAt(i);
      if (tab != null) {
        View tabView = createTabView(i);
        tab.setCustomView(tabView);
        if (i == initialTab) {
          initialTabView = tabView;
        }
      }
    }
    // onPageSelected is the only place currentTab changes after start-up. It also broadcasts the
    // new index as a MainTabSelectEvent so fragments can react.
    viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      @Override public void onPageScrolled(int i, float v, int i1) {

      }

      @Override public void onPageSelected(int position) {
        currentTab = position;
        Logger.d(tag, " BottomTabLayout onTabChanged() mTabId = " + currentTab);
        EventBus.getInstance().post(new MainTabSelectEvent(currentTab));
      }

      @Override public void onPageScrollStateChanged(int i) {

      }
    });
    // Copied into an effectively final local so the Runnable below can capture it.
    View finalInitialTabView = initialTabView;
    // Runs after the tab layout has been laid out. The initial tab's custom view is marked selected, and a
    // launch from registration switches to the device tab (index 2). That switch fires
    // onPageSelected.
    tabLayout.post(new Runnable() {
      @Override public void run() {
        if (finalInitialTabView != null) {
          finalInitialTabView.setSelected(true);
        }

        Intent intent = getIntent();
        boolean isFromRegister = intent.getBooleanExtra("key_from_register_account_info_activity", false);
        if (isFromRegister) {
          viewPager.setCurrentItem(2);
        }
      }
    });
  }

  public int getCurrentTab() {
    return currentTab;
  }

  /**
   * tabPosition must be 0 to 3: it indexes the two resource arrays and tabIconViews, so any other
   * value throws ArrayIndexOutOfBoundsException.
   */
  private View createTabView(@IntRange(from = 0, to = 3) int tabPosition) {
    View tab = inflater.inflate(R.layout.item_home_tab, null);
    ImageView icon = tab.findViewById(R.id.icon);
    icon.setImageResource(tabIconIds[tabPosition]);
    TextView title = tab.findViewById(R.id.title);
    title.setText(tabTitleIds[tabPosition]);
    tabIconViews[tabPosition] = icon;
    return tab;
  }

  /**
   * Closes the home screen after opening account registration, so pressing back from registration
   * does not return here.
   */
  @Override public void onUserInfoIncomplete() {
    showToastRes(R.string.user_info_is_not_complete);
    Intent intent = new Intent(this, RegisterAccountInfoActivity.class);
    startActivity(intent);
    finish();
  }


  /**
   * Two gates apply in order: the device must report connected, then its model must be WELOOPXH3
   * or WELOOPHEY3S. Each failure shows a toast and stops.
   */
  @Override public void onWatchFaceRequested() {
    if (!BleDeviceManager.getInstance().getDeviceState().isConnected()) {
      showToastRes(R.string.make_sure_connect_device);
      return;
    }

    DeviceModel deviceModel = BleDeviceManager.getInstance().getDeviceModel();
    if (DeviceModel.WELOOPXH3 != deviceModel && DeviceModel.WELOOPHEY3S != deviceModel) {
      showToastRes(R.string.unsupport_watch_face);
      return;
    }
    startActivity(new Intent(this, MyWatchFaceActivity.class));
  }


  @Override public void onDeviceDamaged() {
    showToastRes(R.string.device_is_damage);
  }

  @Override public void onInvalidWatchFace() {
    showToastRes(R.string.invalid_watch_face);
  }

  @Override public void onMagicMismatch() {
    showToastRes(R.string.magic_miss_match);
  }

  /**
   * Dispatches on the tag given when the dialog was shown. "qq_out_of_date" starts QQ login on
   * confirm, otherwise opens QqSportActivity flagged is_out_of_date. "cp" opens the CP URL on
   * confirm and advances the check chain only on decline. "ee" opens the help page on confirm and
   * advances the chain in both cases.
   */
  @Override public void onConfirm(String tag, boolean confirm) {
    if ("qq_out_of_date".equalsIgnoreCase(tag)) {
      if (!confirm) {
        Intent intent = new Intent(this, QqSportActivity.class);
        intent.putExtra("is_out_of_date", true);
        startActivity(intent);
      } else {
        presenter.startQqLogin();
      }
    } else if ("cp".equals(tag)) {
      if (confirm) {
        startActivity(new Intent(Intent.ACTION_VIEW, ServerUrls.getCpUrlBuilder().build()));
      } else {
        presenter.runNextChecker();
      }
    } else if ("ee".equals(tag)) {
      if (confirm) {
        Uri.Builder builder = ServerUrls.getRecognitionHelpUrl();
        // Device model and brand are added as query parameters so the help page can match the
        // phone.
        builder.appendQueryParameter("phoneModel", Build.MODEL);
        builder.appendQueryParameter("brand", Build.BRAND);
        Uri uri = builder.build();
        startActivity(new Intent(Intent.ACTION_VIEW, uri));
      }
      presenter.runNextChecker();
    }
  }

  /**
   * Any exception during init is printed and swallowed, and the result is always null, so callers
   * get no failure signal.
   */
  private class DatabaseInitTask extends AsyncTask<String, Void, String> {

    @Override protected String doInBackground(String... params) {
      try {
        DatabaseManager.init(MainActivity.this.getApplication());
        Logger.d(MainActivity.this.tag, " call db is open = " + DatabaseManager.getInstance()
            .getDatabase("newCall.db").isOpen());
      } catch (Exception e) {
        e.printStackTrace();
      }
      return null;
    }
  }

  @Override protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    // Replaces the stored intent so later getIntent calls read the newest intent's extras. These
    // include handleLoginExtras in onResume.
    setIntent(intent);
    if (intent != null) {
      final Uri uri = intent.getData();
      if (uri != null) {
        handleIncomingUri(uri);
      }
    }
  }

  /**
   * Both storage read and write permissions are required. If either is missing, a settings dialog
   * is shown with request code 3 and the URI is dropped, not queued. Otherwise the presenter
   * parses the watch-face file on a new thread, off the UI thread.
   */
  private void handleIncomingUri(final Uri uri) {
    Log.e(tag, " ..........getPath = " + uri);
    if (!PermissionUtil.hasAllPermissions(this,
        new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"})) {
      PermissionUtil
          .showGotoSettingsDialog(this, PermissionUtil.buildPermissionRequest(this, 3));
      return;
    }
    new Thread(new Runnable() {
      @Override public void run() {
        presenter.parseWatchfaceFile(uri);
      }
    }).start();
  }

  /**
   * 拦截返回键退出事件，将应用后置到后台
   */
  @Override public void onBackPressed() {
    moveTaskToBack(true);
  }

  /**
   * Called on every onResume and reads the current intent's extras. The extras are never removed,
   * so each resume with the same intent repeats the QQ health event post and the result-code
   * check.
   */
  private void handleLoginExtras() {
    Intent intent = getIntent();
    if (null == intent) {
      return;
    }
    Bundle bundle = intent.getExtras();
    if (null == bundle) {
      return;
    }
    String loginResult = bundle.getString("login_result");
    String loginMsg = bundle.getString("login_msg");
    String from = bundle.getString("FROM");
    boolean isFromQqHealth = "qqhealth".equalsIgnoreCase(from);
    if (isFromQqHealth) {
      LoginEventBus.getInstance().post(new QqHealthLoginEvent());
    }
    Logger.e(tag, " bundle isFromQqHealth = " + isFromQqHealth);
    // Only the exact login_result "2020" shows the server maintenance dialog, with login_msg as
    // its text.
    if ("2020".equals(loginResult)) {
      showServerMaintainDialog(loginMsg);

    }
  }

  /**
   * The bus may deliver off the UI thread, so the work is posted to it. Nothing opens when no city
   * name is stored.
   */
  @Subscribe @SuppressWarnings("unused") public void onCityChangeConfirm(CityChangeConfirmEvent event) {
    runOnUiThread(new Runnable() {
      @Override public void run() {
        String cityName = CityManager.getInstance().getCityName();
        if (TextUtils.isEmpty(cityName)) {
          return;
        }
        Intent intent = new Intent(MainActivity.this, CityChangeTipActivity.class);
        intent.putExtra("city_name", cityName);
        MainActivity.this.startActivity(intent);
      }
    });
  }

  /**
   * The dialog is shown before its window is configured, and setContentView then replaces the
   * default content. If the window is null, the method returns and the plain dialog stays up. An
   * empty msg makes the body repeat the title.
   */
  @Override public void showServerMaintainDialog(String msg) {
    AlertDialog dialog = new AlertDialog.Builder(this).create();
    dialog.show();
    Window window = dialog.getWindow();
    if (null == window) {
      return;
    }
    window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    window.setContentView(R.layout.dialog_only_confirm);
    final String title = getString(R.string.server_maintain);
    ((TextView) window.findViewById(R.id.rv_tv_title)).setText(title);
    TextView sureTv = ((TextView) window.findViewById(R.id.rv_tv_sure));
    sureTv.setText(getString(R.string.sure));
    sureTv.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        dialog.cancel();
      }
    });
    TextView msgTv = ((TextView) window.findViewById(R.id.rv_tv_msg));
    if (TextUtils.isEmpty(msg)) {
      msgTv.setText(title);
    } else {
      msgTv.setText(msg);
    }
  }

  @Override protected void onDestroy() {
    Logger.d(tag, "Main onDestroy");
    // Undoes the registrations made in onCreate, broadcast receiver and event bus, and stops the
    // presenter before the superclass teardown.
    BroadcastManager.getInstance().unregister(fontReceiver);
    presenter.stop();
    EventBus.getInstance().unregister(this);
    super.onDestroy();
  }

  @Override protected void onPause() {
    super.onPause();
  }

  @Override protected void onResume() {
    // The version callback is registered before super.onResume, on every resume.
    presenter.registerVersionCallback();
    super.onResume();
    Logger.i(tag, "Main onResume");
    handleLoginExtras();
    // A data sync is requested on each resume. If the presenter reports sync disabled, any open
    // confirm dialog is dismissed.
    DataSyncManager.getInstance().sync();
    if (!presenter.isSyncEnabled()) {
      dismissConfirmDialog();
    }
  }

  @Override protected void onStop() {
    Logger.i(tag, " onStop");
    super.onStop();
  }


  @Override public void onRequestResult(int requestCode, int resultCode) {
    Logger.d(tag, "onPermissionsGranted");
  }

  @Override public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

    super.onRequestPermissionsResult(requestCode, permissions, grantResults);

  }


  /**
   * The "qq_out_of_date" tag routes the user's choice to the first branch of onConfirm.
   */
  @Subscribe @SuppressWarnings("unused") public void onQqHealthOutOfDate(QqHealthOutOfDateRemindEvent event) {
    ConfirmFragment.showConfirmWithButtons(getSupportFragmentManager(), "qq_out_of_date",
        getString(R.string.qq_health_out_date_dialog),
        getString(R.string.authorize),
        getString(R.string.cancel), R.layout.confirm_gray_dialog1);
  }

  /**
   * Stores the upgrade flag in BleDeviceManager, which updateTabIcon does not read back, then
   * redraws the device tab icon from the model and flag passed in.
   */
  @Override public void onDeviceStateChanged(DeviceModel deviceModel, BtDeviceState deviceState, boolean canUpgrade) {
    Logger.d(MainActivity.this.tag, " showDeviceState() canUpgrade = " + canUpgrade);
    Logger.d("  NLService is running ? = "
        + ServiceUtils.isServiceRunning(this, NLService.class.getName()));

    BleDeviceManager.getInstance().setCanUpgradeFirmware(canUpgrade);

    updateTabIcon(deviceModel, canUpgrade);
  }

  /**
   * The "ee" tag routes to the onConfirm branch that always advances the check chain, whichever
   * button is pressed.
   */
  @Override public void showBackgroundRunTip() {
    ConfirmFragment.showConfirmWithButtons(getSupportFragmentManager(), "ee",
        "发现星悦APP退出过运行，\n会影响消息推送等功能的正常使用。\n\n请在手机系统设置中：\n1.允许星悦APP自启动，\n2.关闭对星悦APP的省电优化，\n3.允许星悦APP在后台运。\n不同手机略有差异，\n详情请查看帮助。\n\n如果是手机重启过或者是\n手动关闭星悦APP的请忽略此提示！",
        "忽略",
        getString(R.string.more_help), R.layout.error_exit_gray_dialog);
  }


  @Override public void showFirmwareUpgradeDialog() {
    FirmwareUpgradeDialog.show(getSupportFragmentManager());
  }

  @Override public void showFirmwareUpgradeTipDialog() {
    FirmwareUpgradeTipDialog.show(getSupportFragmentManager());
  }

  /**
   * Confirm opens notification settings with request code 1, and onActivityResult then advances
   * the chain. Cancel advances the chain directly.
   */
  @Override public void showNotificationAccessTip() {
    final AlertDialog dialog = new AlertDialog.Builder(this).create();
    dialog.show();
    final Window window = dialog.getWindow();
    if (null == window) {
      return;
    }
    window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    window.setContentView(R.layout.confirm_dialog);

    ((TextView) window.findViewById(R.id.rv_tv_title)).setText(getString(R.string.access_notification_tips_title));
    ((TextView) window.findViewById(R.id.rv_tv_msg)).setText(getString(R.string.access_notification_tips));
    window.findViewById(R.id.rv_tv_sure).setOnClickListener(new View.OnClickListener() {

      @Override public void onClick(View v) {
        try {
          Intent localIntent =
              new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
          String inteString = android.provider.Settings.ACTION_ACCESSIBILITY_SETTINGS;
          if (getPackageManager().queryIntentActivities(localIntent, 0).size() > 0) {
            inteString = localIntent.getAction();
          }
          localIntent.setAction(inteString);
          startActivityForResult(localIntent, 1);

        } catch (Exception e) {

          Logger.e(tag, "showNotificationPermissionTip, exception = " + e);
        } finally {
          // Runs whether or not the settings screen started, so the dialog always closes.
          dialog.cancel();
        }

      }
    });

    window.findViewById(R.id.rv_tv_cancel).setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        dialog.cancel();
        presenter.runNextChecker();
      }
    });

  }

  /**
   * Confirm opens ProblemDiagnosisActivity with KEY_SHOW_NOTIFICATION set. Cancel closes the
   * dialog and advances the check chain.
   */
  @Override public void showNotificationInvalidTip() {
    final AlertDialog dialog = new AlertDialog.Builder(this).create();
    dialog.show();
    final Window window = dialog.getWindow();
    if (null == window) {
      return;
    }
    window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    window.setContentView(R.layout.confirm_dialog);
    ((TextView) window.findViewById(R.id.rv_tv_title)).setText(getString(R.string.access_notification_tips_title));
    ((TextView) window.findViewById(R.id.rv_tv_msg)).setText(getString(R.string.notification_push_invalid));
    TextView sureTv = ((TextView) window.findViewById(R.id.rv_tv_sure));
    sureTv.setText(R.string.understanding_details);
    sureTv.setOnClickListener(new View.OnClickListener() {

      @Override public void onClick(View v) {
        try {
          Intent intent = new Intent(MainActivity.this, ProblemDiagnosisActivity.class);
          intent.putExtra("KEY_SHOW_NOTIFICATION", true);
          startActivity(intent);
        } catch (Exception e) {
          Logger.e(tag, "showNotificationInvalidTip, exception = " + e);
        } finally {
          dialog.cancel();
        }

      }
    });

    window.findViewById(R.id.rv_tv_cancel).setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        dialog.cancel();
        presenter.runNextChecker();
      }
    });
  }

  @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Request code 1 comes only from showNotificationAccessTip. The chain advances whatever
    // resultCode the settings screen returns.
    if (requestCode == 1) {
      presenter.runNextChecker();
    }
    super.onActivityResult(requestCode, resultCode, data);
  }


  @Subscribe @SuppressWarnings("unused") public void onInvalidAccessToken(InvalidAccessTokenEvent event) {
  }


  /**
   * Redraws the device tab icon from the currently connected model and the event's upgrade flag.
   */
  @Subscribe @SuppressWarnings("unused") public void onChangeFirmwareUpgradeState(FirmwareUpgradeEvent event) {
    Logger.d(MainActivity.this.tag, " onChangeFirmwareUpgradeState() isCanUpgradeFirmware = " + event.isCanUpgradeFirmware());
    updateTabIcon(BleDeviceManager.getInstance().getDeviceModel(), event.isCanUpgradeFirmware());
  }

  /**
   * Picks one of five icons. Connected means the state is exactly protocolInstalled, and the
   * new-version icon needs connected plus canUpgrade. For example, WELOOPXH3 in protocolInstalled
   * with canUpgrade true gives icon_watch_new_version; the same model in another state gives
   * icon_watch_normal. Any model not listed gets icon_discover whatever its state.
   */
  private void updateTabIcon(DeviceModel model, boolean canUpgrade) {
    boolean isConnected = BleDeviceManager.getInstance().getDeviceState() == BtDeviceState.protocolInstalled;
    int iconId;
    boolean isNewVersion = isConnected && canUpgrade;
    switch (model) {

      case NOW2:
      case X9K:
      case BN01SH02:
      case WELOOPNOW3:
      case BN01L02: {
        if (isNewVersion) {
          iconId = R.drawable.icon_now_new_version;
        } else {
          iconId = R.drawable.icon_now_normal;
        }
      }
      break;
      case WN02B01:
      case WN08B08:
      case WELOOPXH3:
      case WELOOPHEY3S: {
        if (isNewVersion) {
          iconId = R.drawable.icon_watch_new_version;
        } else {
          iconId = R.drawable.icon_watch_normal;
        }

      }
      break;

      default: {
        iconId = R.drawable.icon_discover;
      }
      break;
    }
    setTabIcon(iconId);

  }

  /**
   * Callers include bus and presenter callbacks that may run off the UI thread, so the change is
   * posted to the UI thread. Index 2 is the device tab, and it is skipped while its view is still
   * null.
   */
  private void setTabIcon(@DrawableRes final int iconId) {
    this.runOnUiThread(new Runnable() {
      @Override public void run() {
        final ImageView iconView = tabIconViews[2];
        if (iconView == null) {
          return;
        }
        iconView.setImageResource(iconId);
      }
    });
  }


  @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
    // 屏蔽以下按键的功能：
    // KEYCODE_VOLUME_UP = 24;
    // KEYCODE_VOLUME_DOWN = 25;
    // KEYCODE_DEL = 67;
    // KEYCODE_FORWARD_DEL = 112;
    switch (keyCode) {
      // These four keys return false without reaching super, so the activity takes no action for
      // them.
      case KeyEvent.KEYCODE_VOLUME_UP:
      case KeyEvent.KEYCODE_VOLUME_DOWN:
      case KeyEvent.KEYCODE_DEL:
      case KeyEvent.KEYCODE_FORWARD_DEL:
        return false;
      default:
        break;
    }

    boolean handled = false;

    // While the device tab is shown, every other key posts a ReplaceFragmentEvent and is reported
    // handled without reaching super.onKeyDown.
    if (currentTab == 2) {
      handled = true;

      EventBus.getInstance().post(new ReplaceFragmentEvent(""));
    }

    if (handled || super.onKeyDown(keyCode, event)) {
      return true;
    }

    return false;
  }


  /**
   * Shows a single-button notice that an app version update was found.
   */
  @Subscribe @SuppressWarnings("unused") public void onQueryVersion(QueryVersionEvent event) {
    Logger.i(tag, "onQueryVersion success");
    showVersionDetectedDialog();
  }

  private void showVersionDetectedDialog() {
    final AlertDialog dialog = new AlertDialog.Builder(this).create();
    dialog.show();
    final Window window = dialog.getWindow();
    window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    window.setContentView(R.layout.confirm_dialog_single_center);
    ((TextView) window.findViewById(R.id.rv_tv_title)).setVisibility(View.GONE);
    ((TextView) window.findViewById(R.id.rv_tv_msg)).setText(R.string.detect_app_version_update);
    ((TextView) window.findViewById(R.id.rv_tv_sure)).setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        dialog.dismiss();
      }
    });
  }

  private static Intent buildMarketIntent(@NonNull String appId, String packageName) {
    final String url = "market://details?id=" + appId;
    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    if (!TextUtils.isEmpty(packageName)) {
      intent.setPackage(packageName);
    }
    return intent;
  }

  /**
   * Uses this app's own package name as the store id and targets one store package. The store
   * intent starts only if queryIntentActivities returns that package. Otherwise, including when
   * the list is empty, backUpUrl is opened as a plain view intent, and a missing handler is only
   * printed.
   */
  private void openAppMarket(String backUpUrl) {
    Intent intent = buildMarketIntent(getApplicationInfo().packageName, "com.tencent.android.qqdownloader");
    List<ResolveInfo> marketList = getPackageManager().queryIntentActivities(intent, 0);
    if (ListUtils.isNotEmpty(marketList)) {
      for (ResolveInfo info : marketList) {
        if ("com.tencent.android.qqdownloader".equals(info.activityInfo.packageName)) {
          startActivity(intent);
          return;
        }
      }
    }
    Uri uri = Uri.parse(backUpUrl);
    Intent uriIntent = new Intent(Intent.ACTION_VIEW, uri);
    uriIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    try {
      startActivity(uriIntent);
    } catch (ActivityNotFoundException e) {
      e.printStackTrace();
    }
  }

  /**
   * The title joins a fixed prefix with the version, and the body falls back to the generic update
   * text when desc is empty. Confirm passes null to markVersionShown and opens the store, with
   * result.url as the fallback link. Ignore passes this version to markVersionShown.
   */
  private void showUpdateDialog(VersionResult result) {
    final AlertDialog dialog = new AlertDialog.Builder(this).create();
    dialog.show();
    final Window window = dialog.getWindow();
    if (null == window) {
      return;
    }
    window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    window.setContentView(R.layout.confirm_dialog);
    ((TextView) window.findViewById(R.id.rv_tv_title)).setText("发现新版本：" + result.version);
    String msg = TextUtils.isEmpty(result.desc) ? getString(R.string.detect_app_version_update) : result.desc;
    ((TextView) window.findViewById(R.id.rv_tv_msg)).setText(msg);
    TextView sureTv = ((TextView) window.findViewById(R.id.rv_tv_sure));
    sureTv.setText(R.string.ok);
    sureTv.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        dialog.cancel();
        AppVersionChecker.getInstance().markVersionShown(null);
        openAppMarket(result.url);
      }
    });
    TextView cancelTv = ((TextView) window.findViewById(R.id.rv_tv_cancel));
    cancelTv.setText("忽略这个版本");
    cancelTv.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        dialog.cancel();
        AppVersionChecker.getInstance().markVersionShown(result.version);
      }
    });
  }
}
