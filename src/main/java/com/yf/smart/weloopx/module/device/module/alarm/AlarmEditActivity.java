/*
 * Edits one stored alarm's time and weekly repeat days, sends it to the device, then saves it
 * locally. onCreate loads the alarm named by the KEY_ALARM_ID extra, turns its repeat string into
 * seven day flags and fills the time picker and day boxes. Saving builds an AlarmRequest and
 * passes it to AlarmSyncManager. The sync callbacks post their UI work to the main thread, and
 * only onSyncFinished writes the edits to AlarmStore and finishes with RESULT_OK. The syncing,
 * saving and changed flags guard against repeated syncs and unsaved exits.
 */
package com.yf.smart.weloopx.module.device.module.alarm;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.TimePicker;

import com.yf.lib.bluetooth.protocol.option.RequestOption;
import com.yf.lib.bluetooth.protocol.request.AlarmRequest;
import com.yf.lib.log.Logger;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.app.BaseActivity;
import com.yf.smart.weloopx.core.model.AlarmStore;
import com.yf.smart.weloopx.core.model.entity.device.AlarmEntity;
import com.yf.smart.weloopx.module.base.widget.AlphaImageView;
import com.yf.smart.weloopx.module.device.status.DeviceStatus;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 设备闹钟编辑界面
 * 
 * 
 */
@SuppressWarnings("ConstantConditions")
public class AlarmEditActivity extends BaseActivity implements
		View.OnClickListener, CompoundButton.OnCheckedChangeListener,
		AlarmSyncManager.AlarmSyncListener {

	private final String tag = "AlarmClockEditActivity";

	@ViewInject(R.id.tvRight)
	TextView saveTextView;

	@ViewInject(R.id.btnLeft)
	AlphaImageView backButton;

	@ViewInject(R.id.ae_btn_save)
	Button saveButton;

	@ViewInject(R.id.tvTitle)
	TextView titleText;

	@ViewInject(R.id.ae_tp)
	TimePicker timePicker;

	@ViewInject(R.id.Monday)
	CheckBox mondayBox;

	@ViewInject(R.id.Tuesday)
	CheckBox tuesdayBox;
	@ViewInject(R.id.Wednesday)
	CheckBox wednesdayBox;
	@ViewInject(R.id.Thursday)
	CheckBox thursdayBox;
	@ViewInject(R.id.Friday)
	CheckBox fridayBox;

	@ViewInject(R.id.Saturday)
	CheckBox saturdayBox;

	@ViewInject(R.id.Sunday)
	CheckBox sundayBox;

	/**
	 * Both dialog codes are compile-time constants, so they can serve as case labels in
	 * showConfirmDialog's switch.
	 */
	private final int exitDialogCode = 10012;
	/** 重复日期对话框 */
	private final int dayChoiceDialogCode = 10013;
	/** 小时 */
	int hour = 0;
	/** 分钟 */
	int minute = 0;
	/**
	 * Holds the most recently shown confirmation dialog.
	 */
	AlertDialog confirmDialog;
	/** 是否有重复的日期 */
	private boolean hasRepeat;
	/** 通过传值过来的alarm id */
	private String alarmId = "";
	/** 每周的重复时间 */
	private List<Boolean> repeatDays = new ArrayList<>();
	/** 同步操作 */
	private boolean syncing = false;
	/** 更改，保存 */
	boolean changed = false;
	/** 保存设备 */
	boolean saving = false;

	/** 设备闹钟信息 */
	private AlarmRequest alarmDevice;

	/** 闹钟同步管理 */
	private AlarmSyncManager syncManager;
	/**
	 * The stored entity being edited; it is read in initAlarm and rewritten in onSyncFinished.
	 */
	private AlarmEntity alarm;

	@Override
    protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentLayout(R.layout.activity_alarm_edit);

		// Views must be injected before initViews, which uses the annotated fields.
		x.view().inject(this);

		syncManager = new AlarmSyncManager(this);
		// Order matters: initAlarm loads the entity that loadRepeatDays parses, and initViews
		// reads both the entity and the seven filled day flags.
		initAlarm();
		loadRepeatDays();

		// init the content view
		initViews();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is routed through handleBack so unsaved changes prompt first; false is returned for
		// every key and super is never called.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			handleBack();
		}
		return false;
	}

	// 初始化每个闹钟
	private void initAlarm() {

		this.alarmDevice = new AlarmRequest();
		RequestOption sh = new RequestOption();
		alarmDevice.setOption(sh);

		// Without extras, alarmId stays empty and that empty id is what the store is asked for.
		if (getIntent().getExtras() != null){
			alarmId = getIntent().getExtras().getString("KEY_ALARM_ID");
		}
		this.alarm = AlarmStore.getInstance().getAlarm(alarmId);

		String isOn = alarm.getAlarmIsRun();
		// Only the exact string "1" marks the alarm as enabled.
		boolean isOnbool = isOn.equals("1");
		alarmDevice.getAlarm().setEnabled(isOnbool);
	}

	// 加载每周重复
	private void loadRepeatDays() {

		String weekly = alarm.getAlarmRepeat();

		// Day i maps to index i-1, Monday first; a stored repeat of "1,3," sets Monday and
		// Wednesday.
		for (int i = 1; i <= 7; i++) {
			repeatDays.add(weekly.contains(String.valueOf(i)));
		}
	}

	/**
	 * init the content view
	 */
	private void initViews() {
		titleText.setText(getString(R.string.set_alarm_title));

		backButton.setImageResource(R.drawable.back);
		backButton.setOnClickListener(this);
		backButton.setVisibility(View.VISIBLE);

		saveTextView.setText(R.string.save);
		saveTextView.setOnClickListener(this);
		saveTextView.setVisibility(View.VISIBLE);

		saveButton.setVisibility(View.GONE);
		saveButton.setOnClickListener(this);

		// Blocking descendant focus keeps the picker's text fields from taking keyboard focus.
		this.timePicker.setSaveFromParentEnabled(false);
		this.timePicker.setSaveEnabled(true);
		this.timePicker.setDescendantFocusability(TimePicker.FOCUS_BLOCK_DESCENDANTS);

		// Hour and minute are stored as strings and parsed here; a non-numeric value makes
		// parseInt throw.
		this.hour = Integer.parseInt(alarm.getAlarmHour());
		this.minute = Integer.parseInt(alarm.getAlarmMinture());

		timePicker.setIs24HourView(true);
		timePicker.setCurrentHour(hour);
		timePicker.setCurrentMinute(minute);
		timePicker.setOnTimeChangedListener(new TimeChangeListener(this));

		// The boxes are checked before their listeners are attached, so the initial state does not
		// mark the screen as changed.
		mondayBox.setChecked(repeatDays.get(0));
		tuesdayBox.setChecked(repeatDays.get(1));
		wednesdayBox.setChecked(repeatDays.get(2));
		thursdayBox.setChecked(repeatDays.get(3));
		fridayBox.setChecked(repeatDays.get(4));
		saturdayBox.setChecked(repeatDays.get(5));
		sundayBox.setChecked(repeatDays.get(6));

		mondayBox.setOnCheckedChangeListener(this);
		tuesdayBox.setOnCheckedChangeListener(this);
		wednesdayBox.setOnCheckedChangeListener(this);
		thursdayBox.setOnCheckedChangeListener(this);
		fridayBox.setOnCheckedChangeListener(this);
		saturdayBox.setOnCheckedChangeListener(this);
		sundayBox.setOnCheckedChangeListener(this);
		setLoadingText(getString(R.string.sync_alarm));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.ae_btn_save:
		case R.id.tvRight:
			saveAlarm();
			break;

		case R.id.btnLeft:
			handleBack();
			break;

		}
	}

	/** 保存闹钟 */
	private void saveAlarm() {
		saving = true;
		hasRepeat = false;
		// hasRepeat is recomputed from the current flags on each save.
		for (boolean day : repeatDays) {
			if (day) {
				hasRepeat = true;
				break;
			}
		}
		// With no day chosen on a device that cannot take one-off alarms, a prompt is shown and
		// nothing is sent.
		if (!hasRepeat && !DeviceStatus.supportsOnceAlarm()) {
			showConfirmDialog(dayChoiceDialogCode);
			saving = false;
		} else if (!syncing) {
			syncing = true;
			// The device id is the numeric alarm id minus 1001, so "1003" becomes 2.
			int aid = Integer.valueOf(alarmId) - 1001;
			alarmDevice.setAlarmId(aid);
			alarmDevice.getAlarm().setHour(hour);
			alarmDevice.getAlarm().setMinute(minute);

			for (int day = 0; day < repeatDays.size(); day++) {
				alarmDevice.getAlarm().setRepeatDay(day, repeatDays.get(day));
			}

			// Saving always enables the alarm, whatever its earlier state.
			alarmDevice.getAlarm().setEnabled(true);

			syncManager.syncAlarm(this, alarmDevice);
		}
	}

	/** 保存成功，返回 */
	private void finishWithResult() {
		Intent intent = new Intent();
		setResult(RESULT_OK, intent);
		finish();

	}

	@Override
	public void onSyncStart() {
		Logger.debug(tag, " onSyncAlarmStart");
		// The callback can come from the sync manager's side, so view work is posted with
		// runOnUiThread.
		runOnUiThread(new SyncStartRunnable(this));
	}


	@Override
	public void onSyncFailed() {
		// Clearing both flags lets the user try saving again.
		saving = false;
		syncing = false;
		Logger.debug(tag, " onSyncAlarmFailed");
		runOnUiThread(new SyncFailedRunnable(this));
	}

	@Override
	public void onSyncFinished(int status) {
		Logger.debug(tag, " onSyncAlarmFinich");
		saving = false;
		runOnUiThread(new SyncFinishRunnable(this));

		// Entity fields are rewritten from the edited values only once the device reports that the
		// sync finished.
		String weekly = "";
		weekly = buildRepeatString(repeatDays);
		alarm.setAlarmId(alarmId);
		alarm.setAlarmHour(String.valueOf(hour));
		alarm.setAlarmMinture(String.valueOf(minute));
		alarm.setAlarmTime(formatTime(hour, minute));
		alarm.setAlarmIsRun("1");
		alarm.setAlarmRepeat(weekly);
		// An empty repeat string means a one-off alarm, which is handled by enableOnceTime;
		// otherwise the message field is cleared.
		if(alarm.getAlarmRepeat().isEmpty()){
			AlarmEntity.enableOnceTime(alarm);
		}else{
			alarm.setAlarmMsg("");
		}

		AlarmStore.getInstance().saveAlarm(alarm);
		syncing = false;
		finishWithResult();

	}

	/** 将每周重复日转成字符串 */
	private String buildRepeatString(List<Boolean> weekly) {
		StringBuilder naem = new StringBuilder();
		// Example: Monday and Friday checked give "1,5,", with a trailing comma; no checked days
		// give an empty string.
		for (int w = 1; w <= 7; w++) {
			if (weekly.get(w - 1)) {
				naem.append(String.valueOf(w));
				naem.append(",");
			}
		}
		return naem.toString();
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Any day toggle marks the screen as changed, so pressing back then asks for confirmation.
		changed = true;
		switch (buttonView.getId()) {
		case R.id.Monday:
			repeatDays.set(0, isChecked);
			break;
		case R.id.Tuesday:
			repeatDays.set(1, isChecked);
			break;
		case R.id.Wednesday:
			repeatDays.set(2, isChecked);
			break;
		case R.id.Thursday:
			repeatDays.set(3, isChecked);
			break;
		case R.id.Friday:
			repeatDays.set(4, isChecked);
			break;
		case R.id.Saturday:
			repeatDays.set(5, isChecked);
			break;
		case R.id.Sunday:
			repeatDays.set(6, isChecked);
			break;
		default:
			break;
		}
	}

	/** 格式化时间 */
	final String formatTime(int hour, int minute) {
		String hourStr = "";
		// Example: 7 and 5 give "07:05".
		hourStr = hour < 10 ? "0" + hour : String.valueOf(hour);
		String minuteStr = "";
		minuteStr = minute < 10 ? "0" + minute : String.valueOf(minute);
		return hourStr + ":" + minuteStr;
	}

	private void handleBack() {
		if (changed) {
			showConfirmDialog(exitDialogCode);
		} else {
			finish();
		}
	}

	/** 显示各种提示对话框 */
	private void showConfirmDialog(final int dialogCode) {
		// show() runs before the window's content is replaced with the custom layout, and the
		// transparent background lets that layout's own shape show.
		confirmDialog = new AlertDialog.Builder(this).create();
		confirmDialog.show();
		final Window window = confirmDialog.getWindow();
		window.setBackgroundDrawable(new ColorDrawable(0));
		window.setContentView(R.layout.confirm_dialog);
		TextView titleText = (TextView) window.findViewById(R.id.rv_tv_title);
		titleText.setText("提示");

		TextView sureBtn = (TextView) window.findViewById(R.id.rv_tv_sure);
		// The confirm listener receives dialogCode; the cancel listener does not.
		sureBtn.setOnClickListener(new ConfirmSureListener(this, dialogCode));
		TextView cancelBtn = (TextView) window.findViewById(R.id.rv_tv_cancel);
		View device_name = window.findViewById(R.id.cdv_tv_device_name);
		cancelBtn.setOnClickListener(new CancelListener(this));
		TextView messageText = (TextView) window.findViewById(R.id.rv_tv_msg);

		switch (dialogCode) {
		// The exit prompt keeps both buttons.
		case exitDialogCode:
		    messageText.setText(R.string.exit_alarm_edit);
			break;
		// The day-choice prompt hides the cancel button and the device-name view, leaving only the
		// confirm button.
		case dayChoiceDialogCode: {
			messageText.setText(getString(R.string.choice_day_alarm));
			cancelBtn.setVisibility(View.GONE);
			device_name.setVisibility(View.GONE);
			break;
		}
		default:
			break;
		}
	}
}
