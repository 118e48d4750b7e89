/*
 * Runs the initial setup exchange with the watch under command 0x70. buildRequest packs the
 * phone's settings from a SystemConfig into one 21-byte payload, sends it and starts a 60-second
 * timeout. onReceive then collects reply packets until one whose length byte is 0 arrives.
 * parseInitResult parses the collected bytes by walking a single ByteBuffer through readers in a
 * fixed order that fill a SystemInfo, so each reader's position depends on every earlier read. The
 * result is tagged with a device type from the current connection and the transaction finishes
 * with success; any parsing exception finishes it with errorDataFormat instead.
 */
package com.yf.lib.bluetooth.device.callback;

import android.support.annotation.NonNull;

import com.yf.lib.bluetooth.device.Connection;
import com.yf.lib.bluetooth.device.DeviceModel;
import com.yf.lib.bluetooth.device.TimeZoneUtil;
import com.yf.lib.bluetooth.model.data.SystemConfig;
import com.yf.lib.bluetooth.model.result.SedentaryTime;
import com.yf.lib.bluetooth.model.result.SystemInfo;
import com.yf.lib.bluetooth.model.value.Alarm;
import com.yf.lib.bluetooth.model.value.BacklightMode;
import com.yf.lib.bluetooth.model.value.DeviceTime;
import com.yf.lib.bluetooth.model.value.DisplaySettings;
import com.yf.lib.bluetooth.model.value.GestureMode;
import com.yf.lib.bluetooth.model.value.PlatformType;
import com.yf.lib.bluetooth.model.value.WearHand;
import com.yf.lib.log.Logger;
import com.yf.lib.crypto.ByteUtil;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.Arrays;

public class InitSystemTransaction extends Transaction {
    private final byte commandId = 0x70;
    private final SystemConfig config;
    /**
     * Fires only if the final reply packet has not arrived within the delay set in buildRequest;
     * onReceive cancels it when the last packet comes in.
     */
    private final Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            finish(TaskResult.errorTimeout);
        }
    };
    /**
     * Holds reply bytes across several packets; it is created in buildRequest, so onReceive relies
     * on buildRequest having run first.
     */
    private ByteArrayOutputStream responseBuffer;

    public InitSystemTransaction(@NonNull SystemConfig config) {
        this.config = config;
    }

    @Override
    int[] getCommandIds() {
        return new int[]{commandId};
    }

    @Override
    void buildRequest() {
        // Creating a new stream here drops any bytes left from an earlier run; 18 is only the
        // initial capacity and the stream grows as needed.
        responseBuffer = new ByteArrayOutputStream(18);
        // 21 bytes, filled exactly by the fields below: 1 platform, 4 timestamp, 1 half-hour zone
        // offset, 3 one-byte profile values, 2 weight, then ten one-byte settings ending with the
        // quarter-hour offset and temperature unit.
        ByteBuffer payload = allocateBuffer(22 - 1);
        payload.put((byte) (config.getPlatform() == PlatformType.android ? 1 : 0));
        payload.putInt((int) PacketUtils.getTimestampSince2014());
        payload.put(TimeZoneUtil.currentHalfHourOffset());
        payload.put((byte) config.getGender());
        payload.put((byte) config.getAge());
        payload.put((byte) config.getHeight());
        payload.putShort((short) config.getWeight());
        payload.put(config.getLengthUnit());
        payload.put(config.getTimeFormat());
        payload.put((byte) (config.isLiftToWakeEnabled() ? 1 : 0));
        payload.put((byte) (config.isHourlyVibrationEnabled() ? 1 : 0));
        payload.put(getModeCode());
        payload.put(config.getLanguage());
        payload.put(config.getHandMode());
        payload.put(config.getWatchFace().getValue());
        payload.put(TimeZoneUtil.currentQuarterHourOffset());
        payload.put(config.getTemperatureUnit());
        scheduleTimeout(60000, timeoutTask);
        // copyOf trims the array to the written position, which here equals the full 21 bytes.
        sendCommand(commandId, Arrays.copyOf(payload.array(), payload.position()));
    }

    /**
     * Maps the configured invert mode to its wire code: 1 and 2 for the two named modes, 0 for any
     * other value.
     */
    private byte getModeCode() {
        switch (config.getInvertMode()) {
            case bwAInver:
                return 1;
            case bwAndYbInver:
                return 2;
            default:
                return 0;
        }
    }

    @Override
    void onReceive(@NonNull byte[] data) {
        // Bytes 0 and 1 of each packet are the command id and the length byte (see PacketUtils),
        // so only the bytes after them are appended.
        responseBuffer.write(data, 2, data.length - 2);
        // A length byte of 0 marks the last packet; earlier packets only accumulate.
        if (PacketUtils.getLength(data) == 0) {
            cancelTimeout(timeoutTask);
            byte[] resultData = responseBuffer.toByteArray();
            // Any exception while parsing, such as a buffer underflow from a reply shorter than
            // the fixed fields need, ends the transaction with errorDataFormat instead of success.
            try {
                Logger.error("InitSystemTransaction"," onReceiveCmd() ");
                SystemInfo result = parseInitResult(resultData);
                setDeviceFlag(TransactionContext.getConnection(), result);
                setResult(result);
                finish(TaskResult.success);
            } catch (Throwable t) {
                t.printStackTrace();
                finish(TaskResult.errorDataFormat);
            }
        }
    }

    /**
     * The mandatory part is 36 bytes: 4 timestamp, 1 battery, 4 reminder slots, 9 for three
     * alarms, 4 do-not-disturb, 6 MAC, 1 display, 1 status, 1 auto lock, 1 skipped byte, 4
     * sedentary window.
     */
    private static SystemInfo parseInitResult(byte[] value) {
        Logger.verbose("InitSystemTransaction", " Will parse value   = " + ByteUtil.bytesToHex(value));
        SystemInfo result = new SystemInfo();
        ByteBuffer buffer = wrapPayload(value);
        DeviceTime time = new DeviceTime();
        time.setTimestamp(buffer.getInt());
        result.setDeviceTime(time);
        result.setBatteryLevel(buffer.get());
        readReminderSlots(buffer, result);
        readAlarms(0, 3, buffer, result);
        readNotDisturb(buffer, result);
        readMacAddress(buffer, result);
        readDisplaySettings(buffer, result);
        readStatusFlags(buffer, result);
        readAutoScreenLock(buffer, result);
        // This byte is read and discarded only to keep the following offsets aligned.
        buffer.get();
        // readSedentaryTime runs after readStatusFlags, so its enabled flag replaces the one taken
        // from the status bits.
        readSedentaryTime(buffer, result);
        // hasRemaining only proves that one byte is left. The optional blocks need 21 bytes for
        // seven alarms, 4 for the goal, 4 for the counters and 6 for the firmware. A tail cut
        // short inside a block throws, and onReceive reports it as a format error, except in
        // readFirmwareVersion, which catches it.
        if (buffer.hasRemaining()) {
            readAlarms(4, 7, buffer, result);
        }
        if (buffer.hasRemaining()) {
            readGoal(buffer, result);
        }
        if (buffer.hasRemaining()) {
            readCounters(buffer, result);
        }
        if (buffer.hasRemaining()) {
            readFirmwareVersion(buffer, result);
        }
        return result;
    }

    /**
     * Two 2-byte slots (hour, minute) with no weekday mask; a slot is active only when
     * Alarm.isValid accepts it.
     */
    private static void readReminderSlots(ByteBuffer buffer, SystemInfo result) {
        Alarm slot = new Alarm();
        slot.setHour(buffer.get());
        slot.setMinute(buffer.get());
        slot.setActive(slot.isValid());
        result.setReminderSlot(0, slot);
        slot = new Alarm();
        slot.setHour(buffer.get());
        slot.setMinute(buffer.get());
        slot.setActive(slot.isValid());
        result.setReminderSlot(1, slot);
    }

    /**
     * The loop count is alarmCount: the calls in parseInitResult read 3 and then 7 alarms, 3 bytes
     * each, appended in wire order.
     */
    private static void readAlarms(int index, int alarmCount, @NonNull ByteBuffer buffer, @NonNull SystemInfo result) {
        for (int i = 0; i < alarmCount; ++i) {
            result.addAlarm(readAlarm(buffer));
        }
        Logger.debug("InitSystemTransaction", "config alarms=" + result.getAlarms());
    }

    /**
     * Each alarm is 3 bytes: an hour byte whose bit 7 flags the alarm as inactive, the minute, and
     * a weekday mask whose bits 0 to 6 map to weekday indexes 0 to 6. Example: hour 0x88, minute
     * 30 and mask 0x03 give 8:30, inactive, with weekdays 0 and 1 set.
     */
    private static Alarm readAlarm(ByteBuffer buffer) {
        byte hour = buffer.get(); // hour
        byte minute = buffer.get(); // minute
        byte weekMask = buffer.get(); // week mask
        Alarm alarm = new Alarm();
        alarm.setHour(0x7f & hour);
        alarm.setMinute(minute);
        for (int i = 6; i >= 0; --i) {
            boolean checked = (weekMask >> i & 0x1) != 0;
            alarm.setWeekday(i, checked);
        }
        boolean isActive = (hour >> 7 & 0x1) == 0;
        boolean isSkipped = false;
        // An all-zero entry, or one that Alarm.isValid rejects, is still added to the list but
        // marked unavailable.
        if ((weekMask == 0 && hour == 0 && minute == 0) || !alarm.isValid()) {
            isSkipped = true;
        }
        alarm.setActive(isActive);
        alarm.setAvailable(!isSkipped);
        return alarm;
    }

    private static void readMacAddress(@NonNull ByteBuffer buffer, @NonNull SystemInfo result) {
        byte[] buf = new byte[6];
        buffer.get(buf);
        result.setMacAddress(buf);
    }

    private static void readDisplaySettings(@NonNull ByteBuffer buffer, @NonNull SystemInfo result) {
        // Example: 0x35 gives backlight on and gesture on, enables vibration and wrist sense, and
        // turns screen-always-on and hourly chime off.
        int byteValue = buffer.get() & 255;
        // bits 0-1: 0 = night, 1 = on, anything else = off
        switch (byteValue & 3) {
            case 0:
                result.setBacklightMode(BacklightMode.night);
                break;
            case 1:
                result.setBacklightMode(BacklightMode.on);
                break;
            default:
                result.setBacklightMode(BacklightMode.off);
        }
        // bits 2-3: 0 = night, 1 = on, anything else = off
        switch (byteValue >> 2 & 3) {
            case 0:
                result.setGestureMode(GestureMode.night);
                break;
            case 1:
                result.setGestureMode(GestureMode.on);
                break;
            default:
                result.setGestureMode(GestureMode.off);
                break;
        }
        result.setVibrationEnabled((byteValue >> 4 & 1) == 1);
        result.setWristSenseEnabled((byteValue >> 5 & 1) == 1);
        result.setScreenAlwaysOn((byteValue >> 6 & 1) == 1);
        result.setHourlyChimeEnabled((byteValue >> 7 & 1) == 1);
    }

    private static void readStatusFlags(@NonNull ByteBuffer buffer, @NonNull SystemInfo result) {
        // Bit 0 is not read; bits 1 to 7 each map to one setting.
        int flags = buffer.get() & 255;
        result.setCallReminderEnabled((flags >> 1 & 1) == 1);
        result.setMessageReminderEnabled((flags >> 2 & 1) == 1);
        // The sedentary range is not read from the wire here; it is always set to a fixed 8:00 to
        // 18:00 window.
        result.setSedentaryRange(new DisplaySettings().setStartHour(8).setStartMinute(0).setEndHour(18).setEndMinute(0));
        boolean isEnabled = (flags >> 3 & 1) == 1;
        Logger.debug("InitSystemTransaction", " version2 , yes1 is sedentary enable = " + isEnabled);
        result.setSedentaryEnabled(isEnabled);
        result.setWearHand((flags >> 4 & 1) == 1 ? WearHand.rightHand : WearHand.leftHand);
        result.setRaiseToWakeEnabled((flags >> 5 & 1) == 1);
        int autoHeartRateStatus = (flags >> 6 & 1);
        Logger.debug("InitSystemTransaction", " readStatus2  autoHeartRateStatus = " + autoHeartRateStatus);
        result.setAutoHeartRateEnabled(autoHeartRateStatus == 1);
        int autoSyncStatus = (flags >> 7 & 1);
        Logger.debug("InitSystemTransaction", " readStatus2  autoSyncStatus = " + autoSyncStatus);
        result.setAutoSyncEnabled(autoSyncStatus == 1);
    }

    private static void readAutoScreenLock(@NonNull ByteBuffer buffer, @NonNull SystemInfo result) {
        // Only bit 0 is used; the other seven bits are ignored.
        int value1 = buffer.get() & 255;
        int value2 = value1 & 1;
        Logger.debug("InitSystemTransaction", " 初始化自动锁屏结果 = " + value2);
        result.setAutoScreenLockEnabled((value2 == 1));
    }

    private static void readNotDisturb(@NonNull ByteBuffer buffer, @NonNull SystemInfo result) {
        // Four bytes in order: start hour, start minute, end hour, end minute; the window counts
        // as enabled only when isValidTime accepts it and isEqualTime does not.
        result.setNotDisturb(new DisplaySettings().setStartHour(buffer.get()).setStartMinute(buffer.get()).setEndHour(buffer.get()).setEndMinute(buffer.get()));
        result.setNotDisturbEnabled(result.getNotDisturb().isValidTime() && !result.getNotDisturb().isEqualTime());
    }

    private static void readSedentaryTime(@NonNull ByteBuffer buffer, @NonNull SystemInfo result) {
        SedentaryTime reminderProfile = new SedentaryTime();
        // Uses the same four-byte layout as the do-not-disturb window.
        reminderProfile.setStartHour(buffer.get()).setStartMinute(buffer.get()).setEndHour(buffer.get()).setEndMinute(buffer.get());
        result.setSedentaryTime(reminderProfile);
        boolean isSedentaryEnable = false;
        if (reminderProfile.isValidTime() && !reminderProfile.isEqualTime()) {
            isSedentaryEnable = true;
        }
        Logger.debug("InitSystemTransaction", " version2 , yes2 is sedentary enable = " + isSedentaryEnable + ", isValidTime = " + reminderProfile.isValidTime() + ", isEqualTime = " + !reminderProfile.isEqualTime());
        result.setSedentaryEnabled(isSedentaryEnable);
    }

    private static void readGoal(@NonNull ByteBuffer buffer, @NonNull SystemInfo result) {
        result.setGoal(buffer.getInt());
    }

    private static void readCounters(@NonNull ByteBuffer buffer, @NonNull SystemInfo result) {
        // Example: 0x02000064 gives counter value 100 and index 2.
        int value = buffer.getInt();
        // low 24 bits and high 8 bits carry separate values
        result.setCounterValue(value & 0xffffff);
        result.setCounterIndex((value >> 24) & 0xff);
    }

    /**
     * Six bytes: four one-byte characters for the name, then two version bytes stored minor2 first
     * and printed as minor1.minor2, so bytes 0x03, 0x01 give "1.3". The bytes are signed, so
     * values of 0x80 and above print as negative numbers.
     */
    private static void readFirmwareVersion(ByteBuffer buffer, SystemInfo result) {
        try {
            result.setFirmwareName(new StringBuilder()
                    .append((char) buffer.get())
                    .append((char) buffer.get())
                    .append((char) buffer.get())
                    .append((char) buffer.get())
                    .toString());
            byte minor2 = buffer.get();
            byte minor1 = buffer.get();
            result.setFirmwareVersion(new StringBuilder()
                    .append((int) minor1)
                    .append('.')
                    .append((int) minor2)
                    .toString());
        } catch (Exception e) {
            // A short tail here does not fail the parse; both fields fall back to empty strings,
            // even if the name had already been set.
            result.setFirmwareName("");
            result.setFirmwareVersion("");
        }
    }

    /**
     * The device type is 1 for the one model checked below and 0 for every other model.
     */
    private static void setDeviceFlag(@NonNull Connection connection, @NonNull SystemInfo result) {
        if (connection.getDeviceModel().equals(DeviceModel.WELOOPNOW3)) {
            result.setDeviceType(1);
            return;
        }
        result.setDeviceType(0);
    }
}
