/*
 * Shows two checks. The watch link is described by DeviceStateHelper from the device model and
 * state. The notification listener is shown as two yes/no answers, access and running. The help
 * text appears only when the opener sets KEY_SHOW_NOTIFICATION. Both states are read in onResume,
 * so coming back from the system settings shows the new state.
 */
package com.yf.smart.weloopx.module.device.activity;

import android.os.Bundle;
import android.support.v4.app.NotificationManagerCompat;
import android.view.View;
import android.widget.TextView;

import com.yf.gattlib.common.ServiceUtils;
import com.yf.gattlib.notification.NLService;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.app.BaseActivity;
import com.yf.smart.weloopx.core.model.device.BleDeviceManager;
import com.yf.smart.weloopx.module.device.ui.DeviceStateHelper;

/**
 * Problem diagnosis: the watch's link and the notification listener's state; with
 * {@link #KEY_SHOW_NOTIFICATION} it also explains how to get notifications to the watch.
 */
public class ProblemDiagnosisActivity extends BaseActivity {

    public static final String KEY_SHOW_NOTIFICATION = "KEY_SHOW_NOTIFICATION";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_problem_diagnosis);
        View help = findViewById(R.id.tv_diagnosis_notification_help);
        // A missing extra reads as false, so the help stays hidden unless asked for.
        help.setVisibility(getIntent().getBooleanExtra(KEY_SHOW_NOTIFICATION, false) ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ((TextView) findViewById(R.id.tv_diagnosis_device)).setText(
                DeviceStateHelper.describe(this, BleDeviceManager.getInstance().getDeviceModel(),
                        BleDeviceManager.getInstance().getDeviceState()));
        // Access means this package is in the system's list of packages allowed to listen to
        // notifications.
        boolean access = NotificationManagerCompat.getEnabledListenerPackages(this).contains(getPackageName());
        // Access and a running service are checked apart, since either can be there without the
        // other.
        boolean running = ServiceUtils.isServiceRunning(this, NLService.class.getName());
        ((TextView) findViewById(R.id.tv_diagnosis_notification)).setText(getString(
                R.string.problem_diagnosis_notification_state,
                getString(access ? R.string.device_yes : R.string.device_no),
                getString(running ? R.string.device_yes : R.string.device_no)));
    }
}
