/*
 * Stores one enabled flag per call type in table_call_switch of the root database. getAll builds a
 * fixed list of four entries by asking isEnabled for each type in turn, so it runs four queries.
 * updateSwitch writes a row through insert.
 */
package com.yf.smart.weloopx.core.model.storage.db.dao.firewall;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.yf.lib.util.db.DbUtil;
import com.yf.smart.weloopx.core.model.entity.firewall.IncomingCallSwitchEntity;
import com.yf.smart.weloopx.core.model.storage.db.helper.DbUri;

import java.util.ArrayList;
import java.util.List;

/**
 * The four blocking switches, one per call type (1 to 4); a switch never set is on, a type without a switch is never blocked.
 */
public class CallSwitchDao {

    private static final int TYPES = 4;
    private final ContentResolver resolver;
    private final Uri uri;

    public CallSwitchDao(Context context) {
        resolver = context.getContentResolver();
        uri = DbUri.getTableUri("table_call_switch");
    }

    public List<IncomingCallSwitchEntity> getAll() {
        List<IncomingCallSwitchEntity> switches = new ArrayList<>(TYPES);
        for (int type = 1; type <= TYPES; type++) {
            // Each entry carries 1 or 0, turned from isEnabled's boolean.
            switches.add(new IncomingCallSwitchEntity(type, isEnabled(type) ? 1 : 0));
        }
        return switches;
    }

    public boolean isEnabled(int type) {
        // A stored row counts as enabled only when its value is exactly 1. Example: with no row,
        // type 3 gives true and type 7 gives false; a row for type 2 holding 2 gives false.
        return DbUtil.query(false,
                () -> resolver.query(uri, new String[]{"enabled"}, "type = ?", new String[]{String.valueOf(type)}, null),
                (cursor, result) -> cursor.moveToFirst() ? cursor.getInt(0) == 1 : type >= 1 && type <= TYPES);
    }

    public void updateSwitch(int type, int enabled) {
        ContentValues values = new ContentValues();
        values.put("type", type);
        values.put("enabled", enabled);
        resolver.insert(uri, values);
    }
}
