/*
 * Collects the watch's handshake answer as values parsed elsewhere are pushed in through setters.
 * Most fields are write-only here: only the alarms, the do-not-disturb range, the goal, the
 * firmware name and version, and the battery percent can be read back. Alarms come in two forms, a
 * fixed two-entry array of reminder slots addressed by index and a list that grows in arrival
 * order. The firmware strings start empty rather than null, and the battery byte is widened as
 * unsigned when read.
 */
package com.yf.lib.bluetooth.model.result;

import com.yf.lib.bluetooth.model.value.Alarm;
import com.yf.lib.bluetooth.model.value.BacklightMode;
import com.yf.lib.bluetooth.model.value.DeviceTime;
import com.yf.lib.bluetooth.model.value.DisplaySettings;
import com.yf.lib.bluetooth.model.value.GestureMode;
import com.yf.lib.bluetooth.model.value.WearHand;

import java.util.ArrayList;
import java.util.List;

/**
 * The watch's answer to the handshake: clock, battery, alarms, settings and firmware.
 */
public class SystemInfo {

    /**
     * Exactly two slots: setReminderSlot with an index other than 0 or 1 throws
     * ArrayIndexOutOfBoundsException, and a slot that is never set stays null.
     */
    private final Alarm[] reminderSlots = new Alarm[2];
    /**
     * Appended to without a limit or duplicate check; getAlarms returns this same list, so a
     * caller's changes to it show here.
     */
    private final List<Alarm> alarms = new ArrayList<>();
    private DeviceTime deviceTime;
    /**
     * Stored raw as a signed byte; getBatteryPercent masks it, so a byte of 0x64 reads 100 and
     * 0xC8 reads 200 rather than -56.
     */
    private byte batteryLevel;
    /**
     * Holds the array reference passed to setMacAddress rather than a copy, so later writes to the
     * caller's array show here.
     */
    private byte[] macAddress;
    private BacklightMode backlightMode;
    private GestureMode gestureMode;
    private boolean vibrationEnabled;
    private boolean wristSenseEnabled;
    private boolean screenAlwaysOn;
    private boolean hourlyChimeEnabled;
    private boolean callReminderEnabled;
    private boolean messageReminderEnabled;
    /**
     * Both sedentaryRange and sedentaryTime describe a range; they are separate fields filled by
     * separate setters, and neither is read back here.
     */
    private DisplaySettings sedentaryRange;
    private boolean sedentaryEnabled;
    private WearHand wearHand;
    private boolean raiseToWakeEnabled;
    private boolean autoHeartRateEnabled;
    private boolean autoSyncEnabled;
    private boolean autoScreenLockEnabled;
    private DisplaySettings notDisturb;
    private boolean notDisturbEnabled;
    private SedentaryTime sedentaryTime;
    private int goal;
    private int counterValue;
    private int counterIndex;
    /**
     * Empty rather than null, so the firmware getters return a usable string even if the handshake
     * never set them; the setters accept null, which would replace that default.
     */
    private String firmwareName = "";
    private String firmwareVersion = "";
    private int deviceType;

    public void setReminderSlot(int index, Alarm slot) {
        // Replaces any earlier slot at the same index and accepts null.
        reminderSlots[index] = slot;
    }

    public void addAlarm(Alarm alarm) {
        // Keeps duplicates, so adding the same alarm twice lists it twice.
        alarms.add(alarm);
    }

    public List<Alarm> getAlarms() {
        return alarms;
    }

    public void setDeviceTime(DeviceTime deviceTime) {
        this.deviceTime = deviceTime;
    }

    public void setBatteryLevel(byte batteryLevel) {
        this.batteryLevel = batteryLevel;
    }

    public void setMacAddress(byte[] macAddress) {
        this.macAddress = macAddress;
    }

    public void setBacklightMode(BacklightMode backlightMode) {
        this.backlightMode = backlightMode;
    }

    public void setGestureMode(GestureMode gestureMode) {
        this.gestureMode = gestureMode;
    }

    public void setVibrationEnabled(boolean vibrationEnabled) {
        this.vibrationEnabled = vibrationEnabled;
    }

    public void setWristSenseEnabled(boolean wristSenseEnabled) {
        this.wristSenseEnabled = wristSenseEnabled;
    }

    public void setScreenAlwaysOn(boolean screenAlwaysOn) {
        this.screenAlwaysOn = screenAlwaysOn;
    }

    public void setHourlyChimeEnabled(boolean hourlyChimeEnabled) {
        this.hourlyChimeEnabled = hourlyChimeEnabled;
    }

    public void setCallReminderEnabled(boolean callReminderEnabled) {
        this.callReminderEnabled = callReminderEnabled;
    }

    public void setMessageReminderEnabled(boolean messageReminderEnabled) {
        this.messageReminderEnabled = messageReminderEnabled;
    }

    public void setSedentaryRange(DisplaySettings sedentaryRange) {
        this.sedentaryRange = sedentaryRange;
    }

    public void setSedentaryEnabled(boolean sedentaryEnabled) {
        this.sedentaryEnabled = sedentaryEnabled;
    }

    public void setWearHand(WearHand wearHand) {
        this.wearHand = wearHand;
    }

    public void setRaiseToWakeEnabled(boolean raiseToWakeEnabled) {
        this.raiseToWakeEnabled = raiseToWakeEnabled;
    }

    public void setAutoHeartRateEnabled(boolean autoHeartRateEnabled) {
        this.autoHeartRateEnabled = autoHeartRateEnabled;
    }

    public void setAutoSyncEnabled(boolean autoSyncEnabled) {
        this.autoSyncEnabled = autoSyncEnabled;
    }

    public void setAutoScreenLockEnabled(boolean autoScreenLockEnabled) {
        this.autoScreenLockEnabled = autoScreenLockEnabled;
    }

    public void setNotDisturb(DisplaySettings notDisturb) {
        this.notDisturb = notDisturb;
    }

    public DisplaySettings getNotDisturb() {
        return notDisturb;
    }

    public void setNotDisturbEnabled(boolean notDisturbEnabled) {
        this.notDisturbEnabled = notDisturbEnabled;
    }

    public void setSedentaryTime(SedentaryTime sedentaryTime) {
        this.sedentaryTime = sedentaryTime;
    }

    public void setGoal(int goal) {
        this.goal = goal;
    }

    public int getGoal() {
        return goal;
    }

    public void setCounterValue(int counterValue) {
        this.counterValue = counterValue;
    }

    public void setCounterIndex(int counterIndex) {
        this.counterIndex = counterIndex;
    }

    public void setFirmwareName(String firmwareName) {
        this.firmwareName = firmwareName;
    }

    public String getFirmwareName() {
        return firmwareName;
    }

    public void setFirmwareVersion(String firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    /** The battery as 0-100 (the byte is unsigned). */
    public int getBatteryPercent() {
        // Masking with 0xff undoes sign extension: a stored byte of -1 becomes 255, not -1.
        return batteryLevel & 0xff;
    }
}
