package com.yf.lib.bluetooth.protocol.request;

import com.yf.lib.bluetooth.protocol.option.RequestOption;

/**
 * One alarm slot to write on the watch: its index and its time, repeat days and state.
 */
public class AlarmRequest {

    /** The alarm's time, repeat days (index 0 = Monday) and on/off state. */
    public static class Alarm {
        private int hour;
        private int minute;
        private boolean enabled;
        private final boolean[] repeatDays = new boolean[7];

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

        public boolean isEnabled() {
            return enabled;
        }

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }

        public void setRepeatDay(int day, boolean on) {
            if (day >= 0 && day < repeatDays.length) {
                repeatDays[day] = on;
            }
        }

        /** Bit i set for repeat day i, as the watch keeps it. */
        public int getWeekMask() {
            int mask = 0;
            for (int i = 0; i < repeatDays.length; i++) {
                if (repeatDays[i]) {
                    mask |= 1 << i;
                }
            }
            return mask;
        }
    }

    private int alarmId;
    private RequestOption option = new RequestOption();
    private final Alarm alarm = new Alarm();

    public int getAlarmId() {
        return alarmId;
    }

    public void setAlarmId(int alarmId) {
        this.alarmId = alarmId;
    }

    public void setOption(RequestOption option) {
        this.option = option == null ? new RequestOption() : option;
    }

    public Alarm getAlarm() {
        return alarm;
    }
}
