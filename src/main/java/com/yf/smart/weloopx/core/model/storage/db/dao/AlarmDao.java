/*
 * Stores and loads alarms as rows of a content-provider table, one row per AlarmEntity keyed by
 * alarm_id. fillValues turns an entity into column values for updateAlarm and saveAlarm, and
 * readAlarm turns the current cursor row back into an entity for getAllAlarms and
 * getEnabledAlarms. The weekly repeat flags travel as a comma-separated list of day indexes 0 to
 * 6, written in fillValues and found again by substring search in readAlarm.
 */
package com.yf.smart.weloopx.core.model.storage.db.dao;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.support.annotation.NonNull;

import com.yf.lib.log.Logger;
import com.yf.lib.util.db.CursorGetter;
import com.yf.lib.util.db.CursorReader;
import com.yf.lib.util.db.DbUtil;
import com.yf.smart.weloopx.core.model.entity.device.AlarmEntity;

import java.util.ArrayList;
import java.util.List;

public class AlarmDao {
    private ContentResolver resolver;

    /**
     * Content URI of the alarm table; every query, update, insert and delete in this class targets
     * it.
     */
    private Uri uri = Uri.parse("content://com.yf.smart.weloopx.data.YFProvider/root/table_alarm");

    public AlarmDao(Context context) {
        resolver = context.getContentResolver();
    }

    /**
     * Rows come back sorted by alarm_id ascending; the query and the row loop are handed to
     * DbUtil.query as callbacks, with the empty list as the value the reader fills.
     */
    public List<AlarmEntity> getAllAlarms() {
        return DbUtil.query(
                new ArrayList<AlarmEntity>(),
                new CursorGetter() {

                    @Override
                    public Cursor onGetCursor() {
                        return resolver.query(uri, null, null, null, "alarm_id ASC");
                    }
                },

                new CursorReader() {

                    @Override
                    public Object onRead(@NonNull Cursor cursor, Object o) {
                        return readAlarms(cursor, (ArrayList<AlarmEntity>) o);
                    }

                    public ArrayList<AlarmEntity> readAlarms(@NonNull Cursor cursor, ArrayList<AlarmEntity> list) {
                        while (cursor.moveToNext()) {
                            AlarmEntity a = new AlarmEntity();
                            readAlarm(a, cursor);

                            list.add(a);
                        }
                        return list;
                    }
                }
        );

    }


    /**
     * Overwrites the row whose alarm_id equals the entity's id; if no such row exists nothing is
     * written. fillValues also puts alarm_id, which here is the same value the where clause
     * matched.
     */
    public void updateAlarm(AlarmEntity alarm) {
        String whereClause = "alarm_id = ?";
        String idStr = String.valueOf(alarm.getId());
        ContentValues values = new ContentValues();
        fillValues(values, alarm);
        resolver.update(uri, values, whereClause, new String[]{idStr});
    }

    public void deleteAllAlarms() {
        resolver.delete(uri, null, null);
    }

    //根据闹钟id，保存闹钟到数据库
    public void saveAlarm(AlarmEntity a) {
        String whereClause = "alarm_id = ?";
        String idStr = String.valueOf(a.getId());

        ContentValues values = new ContentValues();

        fillValues(values, a);
        // Deleting first and then inserting acts as an upsert by id, replacing any older row with
        // this id. If the insert throws, the error is only logged and the delete has already taken
        // effect.
        resolver.delete(uri, whereClause, new String[]{idStr});
        try{
            resolver.insert(uri, values);
        }catch (Exception e){
            Logger.error("AlarmDao", " 插入闹钟出错 : " + e.getMessage());
            e.printStackTrace();
        }
    }

    private void fillValues(ContentValues values, AlarmEntity a) {
        values.put("alarm_hour", a.getHour());
        values.put("alarm_min", a.getMinute());
        values.put("alarm_time", a.getTime());
        values.put("alarm_msg", a.getMsg());
        // alarm_state is put as the text "1" or "0", while readAlarm reads it with getInt and
        // compares it to 1.
        values.put("alarm_state", a.isRun() ? "1" : "0");
        values.put("alarm_is_delete", a.isDelete() ? 1 : 0);
        values.put("alarm_valid", a.isValid() ? 1 : 0);
        StringBuilder alarmRepeat = new StringBuilder();
        boolean[] alarmWeek = a.getAlarmWeek();
        // Each set day appends its index, plus a comma unless it is day 6; flags on days 1 and 3
        // give "1,3,", and days 0 and 6 give "0,6". getAlarmWeek must hold at least 7 entries.
        for (int i = 0; i < 7; i++) {
            if (alarmWeek[i]) {
                alarmRepeat.append(i);
                if (i != 6) {
                    alarmRepeat.append(",");
                }
            }
        }
        values.put("alarm_repeat", alarmRepeat.toString());
        values.put("alarm_id", a.getId());
    }

    /**
     * The cursor must already sit on a row that has every listed column.
     */
    private void readAlarm(AlarmEntity a, Cursor c) {
        int id = c.getInt(c.getColumnIndex("alarm_id"));
        int hour = c.getInt(c.getColumnIndex("alarm_hour"));
        int min = c.getInt(c.getColumnIndex("alarm_min"));
        String msg = c.getString(c.getColumnIndex("alarm_msg"));
        String time = c.getString(c.getColumnIndex("alarm_time"));
        int state = c.getInt(c.getColumnIndex("alarm_state"));
        String repeat = c.getString(c.getColumnIndex("alarm_repeat"));
        int isDelete = c.getInt(c.getColumnIndex("alarm_is_delete"));
        int isValid = c.getInt(c.getColumnIndex("alarm_valid"));
        a.setId(id);
        a.setHour(hour);
        a.setMinute(min);
        a.setTime(time);
        a.setMsg(msg);
        a.setRun(state == 1);
        a.setDelete(isDelete == 1);
        a.setValid(isValid == 1);
        boolean[] alarmWeek = new boolean[7];
        for (int i = 0; i < 7; i++) {
            // A day counts as set when its digit appears anywhere in the repeat text, so "1,3,"
            // yields true for indexes 1 and 3 only; the repeat value must not be null.
            alarmWeek[i] = repeat.contains(String.valueOf(i));
        }
        a.setAlarmWeek(alarmWeek);
    }

    /**
     * Returns only rows with alarm_is_delete 0 and alarm_valid 1, sorted by id, and handles the
     * cursor itself; a null cursor gives an empty list.
     */
    public List<AlarmEntity> getEnabledAlarms() {
        List<AlarmEntity> list = new ArrayList<>();
        Cursor cursor = resolver.query(uri, null, "alarm_is_delete = ? and alarm_valid = ?", new String[]{"0","1"}, "alarm_id ASC");
        if (cursor == null) {
            Logger.info("AlarmDao","no alarms don't deleted");
            return list;
        }
        while (cursor.moveToNext()) {
            AlarmEntity a = new AlarmEntity();
            readAlarm(a, cursor);
            list.add(a);
        }
        cursor.close();
        return list;
    }


}
