package com.yf.smart.weloopx.core.model;

import com.yf.smart.weloopx.app.WeLoopApplication;
import com.yf.smart.weloopx.core.model.entity.device.AlarmEntity;
import com.yf.smart.weloopx.core.model.storage.db.dao.AlarmDao;

/**
 * The alarms the watch keeps, as the app stores them (table_alarm through AlarmDao).
 */
public class AlarmStore {

    private static final AlarmStore instance = new AlarmStore();

    public static AlarmStore getInstance() {
        return instance;
    }

    private AlarmDao dao() {
        return new AlarmDao(WeLoopApplication.getAppContext());
    }

    /** The stored alarm with this id ("1001" on), or a new one that is off when none is stored. */
    public AlarmEntity getAlarm(String alarmId) {
        int id = Integer.parseInt(alarmId);
        for (AlarmEntity alarm : dao().getAllAlarms()) {
            if (alarm.getId() == id) {
                return alarm;
            }
        }
        AlarmEntity alarm = new AlarmEntity();
        alarm.setId(id);
        return alarm;
    }

    /** Keeps an alarm the watch took; it replaces the stored one with its id. */
    public void saveAlarm(AlarmEntity alarm) {
        alarm.setValid(true);
        alarm.setDelete(false);
        dao().saveAlarm(alarm);
    }
}
