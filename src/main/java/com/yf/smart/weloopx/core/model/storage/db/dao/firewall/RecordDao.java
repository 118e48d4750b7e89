/*
 * Keeps incoming-call records in table_call_record of the root database, where time is UNIQUE and
 * serves as each record's key. Writes fill all seven columns through values. Reads run one query
 * sorted by time text from largest to smallest and map each row with readRecord. getAll and
 * getSpam differ only in the selection: null for every row, sign_type > 0 for spam.
 */
package com.yf.smart.weloopx.core.model.storage.db.dao.firewall;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.yf.lib.util.db.DbUtil;
import com.yf.smart.weloopx.core.model.entity.firewall.IncomingCallRecordEntity;
import com.yf.smart.weloopx.core.model.storage.db.helper.DbUri;

import java.util.ArrayList;
import java.util.List;

/**
 * The incoming-call records, one per call time; spam records are those with a sign type.
 */
public class RecordDao {

    private final ContentResolver resolver;
    private final Uri uri;

    public RecordDao(Context context) {
        resolver = context.getContentResolver();
        uri = DbUri.getTableUri("table_call_record");
    }

    /**
     * insert and replace send the same plain insert, so for a time already stored both behave
     * alike.
     */
    public void insert(IncomingCallRecordEntity e) {
        resolver.insert(uri, values(e));
    }

    public void replace(IncomingCallRecordEntity e) {
        resolver.insert(uri, values(e));
    }

    /**
     * update and delete match on time alone, so the entity's number is not compared. update
     * rewrites all seven columns, phone_num included.
     */
    public void update(IncomingCallRecordEntity e) {
        resolver.update(uri, values(e), "time = ?", new String[]{e.getTime()});
    }

    public void delete(IncomingCallRecordEntity e) {
        resolver.delete(uri, "time = ?", new String[]{e.getTime()});
    }

    public List<IncomingCallRecordEntity> getAll() {
        return read(null);
    }

    public List<IncomingCallRecordEntity> getSpam() {
        return read("sign_type > 0");
    }

    /**
     * Sets only connected_state, matching both number and time. Returns true when at least one row
     * changed and false when no record matches.
     */
    public boolean updateConnectedState(String number, int state, String timeMs) {
        ContentValues values = new ContentValues();
        values.put("connected_state", state);
        return resolver.update(uri, values, "phone_num = ? and time = ?", new String[]{number, timeMs}) > 0;
    }

    private List<IncomingCallRecordEntity> read(String selection) {
        return DbUtil.query(new ArrayList<IncomingCallRecordEntity>(),
                () -> resolver.query(uri, null, selection, null, "time desc"),
                (cursor, result) -> {
                    @SuppressWarnings("unchecked")
                    List<IncomingCallRecordEntity> list = (List<IncomingCallRecordEntity>) result;
                    while (cursor.moveToNext()) {
                        list.add(readRecord(cursor));
                    }
                    return list;
                });
    }

    /**
     * Reads columns by name, which throws if one is missing; read passes a null projection, so
     * every column is present.
     */
    private static IncomingCallRecordEntity readRecord(Cursor c) {
        IncomingCallRecordEntity e = new IncomingCallRecordEntity(
                NumberListDao.text(c, "phone_num"), NumberListDao.text(c, "time"));
        e.setName(NumberListDao.text(c, "name"));
        e.setIsHandle(c.getInt(c.getColumnIndexOrThrow("is_handle")));
        e.setSignState(c.getInt(c.getColumnIndexOrThrow("sign_state")));
        e.setSignType(c.getInt(c.getColumnIndexOrThrow("sign_type")));
        e.setConnectedState(c.getInt(c.getColumnIndexOrThrow("connected_state")));
        return e;
    }

    private static ContentValues values(IncomingCallRecordEntity e) {
        ContentValues values = new ContentValues();
        values.put("phone_num", e.getNumber());
        values.put("name", e.getName());
        values.put("time", e.getTime());
        values.put("is_handle", e.getIsHandle());
        values.put("sign_state", e.getSignState());
        values.put("sign_type", e.getSignType());
        values.put("connected_state", e.getConnectedState());
        return values;
    }
}
