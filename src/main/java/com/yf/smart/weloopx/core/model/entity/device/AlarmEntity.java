/*
 * Holds one alarm's time, run and valid flags, message text and a seven-slot repeat-day array. It
 * has two sets of accessors: typed getters and setters, and string ones that parse or format
 * numbers and "1"/"0" flags. The static helpers compare the alarm's hour and minute with the
 * current clock, and enableOnceTime uses that check to write a day-of-week number into msg. Repeat
 * days round-trip through a comma list built from alarmWeek.
 */
package com.yf.smart.weloopx.core.model.entity.device;

import com.yf.lib.util.gson.IsGson;

import java.io.Serializable;
import java.util.Calendar;

public class AlarmEntity extends IsGson implements Serializable {

    public static final int BASE_INDEX = 1001;

    private static final long serialVersionUID = 1L;

    private int id;

    private String time = "";
    private int hour;
    private int minute;

    private String msg = "";
    private boolean isRun;
    private boolean isValid;
    private boolean isDelete;
    /**
     * One flag per weekday slot; isOnceAlarm, getAlarmRepeat and setAlarmRepeat all loop over this
     * array's own length.
     */
    private boolean alarmWeek[] = new boolean[7];


    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
    public int getHour() {
        return hour;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public int getMinute() {
        return minute;
    }

    public void setMinute(int minute) {
        this.minute = minute;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public boolean isRun() {
        return isRun;
    }

    public void setRun(boolean isRun) {
        this.isRun = isRun;
    }

    public boolean isValid() {
        return isValid;
    }

    public void setValid(boolean isValid) {
        this.isValid = isValid;
    }

    public boolean isDelete() {
        return isDelete;
    }

    public void setDelete(boolean isDelete) {
        this.isDelete = isDelete;
    }

    /**
     * 直接设置一次闹钟的星期：今天的时间已过则设为明天
     */
    public static void enableOnceTime(AlarmEntity a) {
        Calendar cal = Calendar.getInstance();
        // If the alarm time has already come today, the day moves one ahead, so for a 07:00 alarm
        // set at 23:50 msg gets tomorrow's Calendar.DAY_OF_WEEK value, where Calendar counts
        // Sunday as 1.
        if (timeOutForToday(a)) {
            cal.add(Calendar.DATE, 1);
        }
        a.setMsg(cal.get(Calendar.DAY_OF_WEEK) + "");
    }

    /**
     * 当前时间大于等于要设定的闹钟时间
     */
    public static boolean timeOutForToday(AlarmEntity a) {
        int hour = a.getHour();
        int minute = a.getMinute();
        Calendar cal = Calendar.getInstance();
        int h = cal.get(Calendar.HOUR_OF_DAY);
        int m = cal.get(Calendar.MINUTE);
        // An equal minute counts as passed: for an 08:30 alarm, 08:30 and 09:05 give true while
        // 08:29 gives false.
        return (h > hour ? true : (h == hour ? (m >= minute ? true : false)
                : false));
    }

    public void setAlarmWeek(boolean alarmWeek[]) {
        // Stores the given array itself, so later changes by the caller show through getAlarmWeek.
        this.alarmWeek = alarmWeek;
    }

    public void setAlarmWeek(int index,boolean on) {
        // Out-of-range indexes are ignored rather than thrown.
        if(index>=0&&index<alarmWeek.length) {
            alarmWeek[index] = on;
        }
    }

    public  boolean[] getAlarmWeek() {
        return alarmWeek;
    }


    public boolean isOnceAlarm() {
        boolean once = false;
        // True only when no weekday flag is set.
        for(boolean run:alarmWeek) {
            once = (once || run);
        }
        return !once;
    }

    public void setAlarmId(String alarmId) {
        // Throws NumberFormatException for non-numeric text, as setAlarmHour and setAlarmMinture
        // do.
        this.id = Integer.parseInt(alarmId);
    }

    public String getAlarmHour() {
        return String.valueOf(hour);
    }

    public void setAlarmHour(String hour) {
        this.hour = Integer.parseInt(hour);
    }

    public String getAlarmMinture() {
        return String.valueOf(minute);
    }

    public void setAlarmMinture(String minute) {
        this.minute = Integer.parseInt(minute);
    }

    public void setAlarmTime(String time) {
        this.time = time;
    }

    public String getAlarmIsRun() {
        return isRun ? "1" : "0";
    }

    public void setAlarmIsRun(String isRun) {
        // Only the exact string "1" turns the flag on; null or "0" turns it off.
        this.isRun = "1".equals(isRun);
    }

    public void setAlarmMsg(String msg) {
        this.msg = msg;
    }

    /** The repeat days as "1,3," where day w (1 = Monday) is alarmWeek[w - 1]. */
    public String getAlarmRepeat() {
        StringBuilder repeat = new StringBuilder();
        for (int w = 1; w <= alarmWeek.length; w++) {
            if (alarmWeek[w - 1]) {
                repeat.append(w).append(",");
            }
        }
        return repeat.toString();
    }

    public void setAlarmRepeat(String repeat) {
        for (int w = 1; w <= alarmWeek.length; w++) {
            // Each day is set by a substring test on its digit, so "1,3," sets slots 0 and 2 and
            // clears the rest, and null clears all.
            alarmWeek[w - 1] = repeat != null && repeat.contains(String.valueOf(w));
        }
    }
}
