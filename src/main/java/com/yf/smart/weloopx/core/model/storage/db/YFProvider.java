/*
 * Serves a content provider over three SQLite databases. DbUri parses each uri into a database
 * name and a table name. Every operation first asks getDbHandle for a DbHandle; it keeps one
 * shared handle per database name and swaps the user handle when the uri names a different user
 * database. The SQL then runs on that handle's SQLiteDatabase. Reads return a cursor, or null
 * after logging on any failure; writes wrap failures in SQLException and notify observers of the
 * uri on success. Two pseudo tables return sums and averages, a city table gets a fixed search,
 * and several tables get batched inserts with fixed column lists.
 */
package com.yf.smart.weloopx.core.model.storage.db;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteCantOpenDatabaseException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;
import android.util.Log;

import com.yf.lib.log.Logger;
import com.yf.smart.weloopx.core.model.storage.db.helper.DbHandle;
import com.yf.smart.weloopx.core.model.storage.db.helper.DbUri;
import com.yf.smart.weloopx.core.model.storage.db.helper.RootDbHelper;
import com.yf.smart.weloopx.core.model.storage.db.helper.TestDbHelper;
import com.yf.smart.weloopx.core.model.storage.db.helper.UserDbHelper;

import java.util.Hashtable;
import java.util.Map;
import java.util.Set;

public class YFProvider extends ContentProvider {

    /**
     * Log tag passed to Logger for every error and debug message written here.
     */
    private String tag = "YFProvider";
    /**
     * Handles keyed by database name: "root", "user" and "test" once onCreate has run. getDbHandle
     * replaces the "user" entry whenever it opens another user database, so all requests share the
     * user handle opened last. Hashtable synchronizes single calls; the read-then-replace sequence
     * is guarded because getDbHandle is synchronized.
     */
    private Map<String, DbHandle> dbHandles = new Hashtable<>();


    @Override
    public boolean onCreate() {
        // Registers one handle per known database before any request arrives. Each DbHandle gets
        // the context, a name and the helper class it is opened with, and returning true reports
        // that the provider loaded.
        dbHandles.put("root", new DbHandle(getContext(), "root", RootDbHelper.class));
        dbHandles.put("user", new DbHandle(getContext(), "user", UserDbHelper.class));
        dbHandles.put("test", new DbHandle(getContext(), "test", TestDbHelper.class));
        return true;
    }

    /**
     * Returns the handle of the database the uri points to. For the user database the
     * handle is reopened whenever the uri names another user database.
     */
    private synchronized DbHandle getDbHandle(DbUri dbUri) throws DbSelectionException {
        // Synchronized so two threads can't both see a stale user handle and each open a
        // replacement. An invalid user uri throws. A user uri matching the stored handle's name
        // reuses that handle; a different name releases the old handle and opens a new one. Root
        // and test return the stored handle, and any other name throws, which callers turn into a
        // null cursor or an SQLException.
        String dbName = dbUri.getDbName();

        DbHandle handle = dbHandles.get(dbName);
        if ("user".equals(dbName)) {
            if (!dbUri.isValidUser()) {
                throw new DbSelectionException("invalid user uri: " + dbUri.getUri());
            }
            // A stored handle with no name is not released; the one opened below simply replaces
            // it. Example: the stored handle is named "u1" and the uri names "u2", so "u1" is
            // released and a new "u2" handle is stored under the key "user".
            if (handle != null && handle.getName() != null) {
                if (!handle.getName().equals(dbUri.getUserDbName())) {
                    handle.release();
                } else {
                    return handle;
                }
            }
            DbHandle newHandle;
            // Failures from the DbHandle constructor become DbSelectionException, so callers treat
            // them like an unknown database. The map keeps its previous entry in that case.
            try {
                newHandle = new DbHandle(getContext(), dbUri.getUserDbName(), UserDbHelper.class);
            } catch (Exception e) {
                throw new DbSelectionException(e);
            }
            // Stored under the fixed key "user", not under the user database name, so only one
            // user database is held at a time.
            dbHandles.put("user", newHandle);
            return newHandle;
        }
        if ("root".equals(dbName) || "test".equals(dbName)) {
            return handle;
        }
        throw new DbSelectionException();
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Projection and sortOrder are used only by the generic branch. The two statistics
        // branches and the city search build their own column lists and ignore them.
        DbUri dbUri = new DbUri(uri);
        Cursor result = null;

        try {
            DbHandle dbHandle;
            try {
                // A uri naming no known database, or an invalid user uri, ends the query with null
                // after logging rather than throwing to the caller.
                dbHandle = getDbHandle(dbUri);
            } catch (DbSelectionException e) {
                Logger.error(tag, Log.getStackTraceString(e));
                return null;
            }

            SQLiteDatabase db = dbHandle.getDatabase();
            // This pseudo table has no rows of its own; it returns one row of aggregates over
            // table_calorie_item, and the caller's selection narrows which rows feed them.
            if ("table_calorie_statistics".equals(dbUri.getTableName())) {
                SQLiteDatabase database = db;
                String[] columns = new String[]{
                        "sum(sport_goal) as calorie_goal_sum",
                        "sum(calorie) as calorie_sum",
                        "sum(distance) as distance_sum",
                        "sum(step_count) as step_count_sum",
                        "avg(calorie) as calorie_average",
                        "avg(distance) as distance_average",
                        "avg(step_count) as step_count_average"};
                SQLiteQueryBuilder statisticsBuilder = new SQLiteQueryBuilder();
                // Strict mode has the builder check the caller's selection before use, since that
                // text is placed into the WHERE clause.
                statisticsBuilder.setStrict(true);
                statisticsBuilder.setTables("table_calorie_item");
                // The appended condition is ANDed with the caller's selection, so days with no
                // steps count in neither the sums nor the averages. Example: rows with step_count
                // 0, 1000 and 3000 give step_count_average 2000, not about 1333.
                statisticsBuilder.appendWhere("step_count > 0");
                result = statisticsBuilder.query(database, columns, selection, selectionArgs, null, null, null);
            } else if ("table_sleep_statistics".equals(dbUri.getTableName())) {
                SQLiteDatabase database = db;
                String[] columns = new String[]{
                        "sum(deep_sleep_time) as deep_sleep_sum",
                        "sum(shallow_sleep_time) as shallow_sleep_sum",
                        "sum(wake_time) as wake_sum",
                        "sum(sleep_goal) as sleep_goal_sum",
                        "avg(wake_time) as wake_average",
                        "avg(deep_sleep_time) as deep_sleep_average",
                        "avg(shallow_sleep_time) as shallow_sleep_average",
                        "avg(sleep_score) as sleep_score_average"};//睡眠评分的平均数
                SQLiteQueryBuilder statisticsBuilder = new SQLiteQueryBuilder();
                statisticsBuilder.setStrict(true);
                statisticsBuilder.setTables("table_sleep_item");
                result = statisticsBuilder.query(database, columns, selection, selectionArgs, null, null, null);
            } else if ("table_china_city".equals(dbUri.getTableName()) && null != selectionArgs) {
                result = db.rawQuery("SELECT * FROM table_china_city" +
                        " where " +
                        "name like ? or " +
                        "first_char like ? or " +
                        "all_char like ?", selectionArgs);
            } else {
                // Any other table name is read as-is, with the caller's projection, selection and
                // sort order.
                SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
                queryBuilder.setStrict(true);
                queryBuilder.setTables(dbUri.getTableName());
                result = queryBuilder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
            }
        } catch (IllegalArgumentException e) {
            Logger.error(tag, Log.getStackTraceString(e));
        } catch (Throwable w) {
            Logger.error(tag, Log.getStackTraceString(w));
        }
        return result;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Null values fail at once, before the uri is parsed or a database opened.
        if (values == null) {
            throw new SQLException("Failed to insert null into " + uri);
        }
        DbUri dbUri = new DbUri(uri);
        try {
            DbHandle dbHandle = getDbHandle(dbUri);

            SQLiteDatabase db = dbHandle.getDatabase();
            // CONFLICT_REPLACE makes a row that clashes with an existing one on a unique or
            // primary key replace it instead of failing. SQLiteDatabase returns -1 when the insert
            // fails.
            long rowId = db.insertWithOnConflict(dbUri.getTableName(), null, values, SQLiteDatabase.CONFLICT_REPLACE);
            // The handle is released right after the write, before the result is checked.
            dbHandle.release();

            // Only a positive row id counts as success; -1 or 0 falls through to the final throw.
            // Observers are notified only on success, and the given uri is returned rather than
            // one carrying the row id.
            if (rowId > 0) {
                if (null != getContext()) {
                    ContentResolver resolver = getContext().getContentResolver();
                    if (null != resolver)
                        resolver.notifyChange(uri, null);
                }
                return uri;
            }
        } catch (DbSelectionException e) {
            // Each failure becomes an SQLException; this first case names the database that could
            // not be chosen.
            throw new SQLException("Failed to insert row into " + uri + ", no db " + dbUri.getDbName());
        } catch (SQLiteCantOpenDatabaseException sqe) {
            throw new SQLException("Failed to insert " + uri, sqe);
        } catch (Throwable t) {
            throw new SQLException("Failed to insert " + uri, t);
        }

        // Reached when the insert returned no positive row id.
        throw new SQLException("Failed to insert row into " + uri);
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        // A null or empty array returns 0 without opening a database or notifying observers.
        if (null == values || 0 == values.length)
            return 0;
        DbUri dbUri = new DbUri(uri);
        try {
            DbHandle dbHandle = getDbHandle(dbUri);

            SQLiteDatabase db = dbHandle.getDatabase();
            String tableName = dbUri.getTableName();
            // Known tables get a statement with a fixed column list, and any keys outside that
            // list are ignored.
            if ("table_calorie_item".equals(tableName)) {
                try {
                    // The whole batch runs in one transaction. If any row throws,
                    // setTransactionSuccessful is skipped and endTransaction rolls back every row
                    // of this call. The exception then surfaces as the SQLException at the end.
                    db.beginTransaction();
                    StringBuilder sql = new StringBuilder();
                    sql.append("insert or replace into ");
                    sql.append(tableName);
                    sql.append("(");
                    sql.append("happen_date").append(",");
                    sql.append("calorie").append(",");
                    sql.append("sport_goal").append(",");
                    sql.append("distance").append(",");
                    sql.append("step_count").append(",");
                    sql.append("date_level");
                    sql.append(") values (?,?,?,?,?,?)");

                    // Compiled once and rebound for each row, six placeholders per row. bindString
                    // takes no null, so each row must carry all six keys; a missing one throws and
                    // rolls back the batch. Values are bound as text whatever their Java type.
                    SQLiteStatement stat = db.compileStatement(sql.toString());

                    try {
                        for (ContentValues contentValues : values) {
                            stat.bindString(1, contentValues.getAsString("happen_date"));
                            stat.bindString(2, contentValues.getAsString("calorie"));
                            stat.bindString(3, contentValues.getAsString("sport_goal"));
                            stat.bindString(4, contentValues.getAsString("distance"));
                            stat.bindString(5, contentValues.getAsString("step_count"));
                            stat.bindString(6, contentValues.getAsString("date_level"));
                            stat.execute();
                        }
                    } finally {
                        // Closing in finally frees the statement even when a row fails mid-loop.
                        stat.close();
                    }
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
            } else if ("table_sleep_item".equals(tableName)) {
                try {
                    db.beginTransaction();
                    StringBuilder sql = new StringBuilder();
                    sql.append("insert or replace into ");
                    sql.append(tableName);
                    sql.append("(");
                    sql.append("happen_date").append(",");
                    sql.append("deep_sleep_time").append(",");
                    sql.append("shallow_sleep_time").append(",");
                    sql.append("sleep_goal").append(",");
                    sql.append("sleep_score").append(",");
                    sql.append("wake_time").append(",");
                    sql.append("date_level");
                    sql.append(") values (?,?,?,?,?,?,?)");
                    //insert
                    SQLiteStatement statSleep = db.compileStatement(sql.toString());

                    try {
                        for (ContentValues contentValues : values) {
                            statSleep.bindString(1, contentValues.getAsString("happen_date"));
                            statSleep.bindString(2, contentValues.getAsString("deep_sleep_time"));
                            statSleep.bindString(3, contentValues.getAsString("shallow_sleep_time"));
                            statSleep.bindString(4, contentValues.getAsString("sleep_goal"));
                            statSleep.bindString(5, contentValues.getAsString("sleep_score"));
                            statSleep.bindString(6, contentValues.getAsString("wake_time"));
                            statSleep.bindString(7, contentValues.getAsString("date_level"));
                            statSleep.execute();
                        }
                    } finally {
                        statSleep.close();
                    }
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
            } else if ("table_china_city".equals(tableName)) {
                try {
                    db.beginTransaction();
                    StringBuilder sql = new StringBuilder();
                    sql.append("insert or replace into ");
                    sql.append(tableName);
                    sql.append("(");
                    sql.append("name").append(",");
                    sql.append("first_char").append(",");
                    sql.append("all_char");
                    sql.append(") values (?,?,?)");

                    SQLiteStatement stat = db.compileStatement(sql.toString());

                    try {
                        for (ContentValues contentValues : values) {
                            stat.bindString(1, contentValues.getAsString("name"));
                            stat.bindString(2, contentValues.getAsString("first_char"));
                            stat.bindString(3, contentValues.getAsString("all_char"));
                            stat.execute();
                        }
                    } finally {
                        stat.close();
                    }
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
            } else if ("table_crank_call_list".equals(tableName)) {
                try {
                    db.beginTransaction();
                    StringBuilder sql = new StringBuilder();
                    sql.append("insert or replace into ");
                    sql.append(tableName);
                    sql.append("(");
                    sql.append("crank_call_amount").append(",");
                    sql.append("crank_call_partner_id").append(",");
                    sql.append("crank_call_slogan").append(",");
                    sql.append("crank_call_icon").append(",");
                    sql.append("crank_call_address").append(",");
                    sql.append("crank_call_lng").append(",");
                    sql.append("crank_call_lat").append(",");
                    sql.append("crank_call_tag").append(",");
                    sql.append("crank_call_name").append(",");
                    sql.append("crank_call_rating").append(",");
                    sql.append("crank_call_photo").append(",");
                    sql.append("crank_call_date").append(",");
                    sql.append("crank_call_phone_num").append(",");
                    sql.append("crank_call_type").append(",");
                    sql.append("crank_call_from").append(",");
                    sql.append("crank_call_is_upload");
                    sql.append(") values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");

                    SQLiteStatement stat = db.compileStatement(sql.toString());

                    try {
                        for (ContentValues contentValues : values) {
                            stat.bindString(1, contentValues.getAsString("crank_call_amount"));
                            stat.bindString(2, contentValues.getAsString("crank_call_partner_id"));
                            // The downloaded list may leave these out; bindString takes no null.
                            DatabaseUtils.bindObjectToProgram(stat, 3, contentValues.get("crank_call_slogan"));
                            DatabaseUtils.bindObjectToProgram(stat, 4, contentValues.get("crank_call_icon"));
                            DatabaseUtils.bindObjectToProgram(stat, 5, contentValues.get("crank_call_address"));
                            stat.bindString(6, contentValues.getAsString("crank_call_lng"));
                            stat.bindString(7, contentValues.getAsString("crank_call_lat"));
                            stat.bindString(8, contentValues.getAsString("crank_call_tag"));
                            DatabaseUtils.bindObjectToProgram(stat, 9, contentValues.get("crank_call_name"));
                            stat.bindString(10, contentValues.getAsString("crank_call_rating"));
                            DatabaseUtils.bindObjectToProgram(stat, 11, contentValues.get("crank_call_photo"));
                            stat.bindString(12, contentValues.getAsString("crank_call_date"));
                            stat.bindString(13, contentValues.getAsString("crank_call_phone_num"));
                            stat.bindString(14, contentValues.getAsString("crank_call_type"));
                            stat.bindString(15, contentValues.getAsString("crank_call_from"));
                            stat.bindString(16, contentValues.getAsString("crank_call_is_upload"));
                            stat.execute();
                        }
                    } finally {
                        stat.close();
                    }
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                    // Runs in finally, so this debug line is logged after a commit and after a
                    // rollback alike.
                    Logger.debug(tag, " YFProvider 插入骚扰基础库数据完成......");
                }
            } else if ("table_motion_target".equals(tableName)) {
                try {
                    db.beginTransaction();
                    StringBuilder sql = new StringBuilder();
                    sql.append("insert or replace into ");
                    sql.append(tableName);
                    sql.append("(");
                    sql.append("happen_start_date").append(",");
                    sql.append("happen_end_date").append(",");
                    sql.append("target_value").append(",");
                    sql.append("type");
                    sql.append(") values (?,?,?,?)");
                    //insert
                    SQLiteStatement statSleep = db.compileStatement(sql.toString());

                    try {
                        for (ContentValues contentValues : values) {
                            statSleep.bindString(1, contentValues.getAsString("happen_start_date"));
                            statSleep.bindString(2, contentValues.getAsString("happen_end_date"));
                            statSleep.bindString(3, contentValues.getAsString("target_value"));
                            statSleep.bindString(4, contentValues.getAsString("type"));
                            statSleep.execute();
                        }
                    } finally {
                        statSleep.close();
                    }
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
            } else {
                // Generic table: columns are taken from the keys of the first row
                Set<String> keys = values[0].keySet();
                // The first row's key set fixes both the column list and the binding order. Both
                // loops walk that same set object, so the nth placeholder matches the nth column.
                // Later rows lacking a key bind null for it, and their extra keys are dropped.
                // Example: first row {a=1L, b="x"} gives "insert or replace into t(a,b) values
                // (?,?)", or (b,a) if the set yields b first.
                String column = "";
                String tableData = "";
                for (String key : keys) {
                    column += key + ",";
                    tableData += "?,";
                }
                // Trims the trailing comma from each list. An empty first row leaves both strings
                // empty, so substring throws, and that ends up as the SQLException below.
                column = column.substring(0, column.length() - 1);
                tableData = tableData.substring(0, tableData.length() - 1);
                try {
                    db.beginTransaction();

                    StringBuilder sql = new StringBuilder();
                    sql.append("insert or replace into ");
                    sql.append(tableName);
                    sql.append("(" + column + ")");
                    sql.append(" values (" + tableData + ")");

                    SQLiteStatement stat = db.compileStatement(sql.toString());

                    try {
                        for (ContentValues contentValues : values) {
                            int pos = 1;
                            for (String key : keys) {
                                Object value = contentValues.get(key);
                                // Binds by the value's runtime type: Long, Double, byte[] and null
                                // each get their own binder. Anything else, such as Integer or
                                // Boolean, is bound as its toString text.
                                if (value instanceof Long) {
                                    stat.bindLong(pos++, (Long) value);
                                } else if (value instanceof Double) {
                                    stat.bindDouble(pos++, (Double) value);
                                } else if (value instanceof byte[]) {
                                    stat.bindBlob(pos++, (byte[]) value);
                                } else if (null == value) {
                                    stat.bindNull(pos++);
                                } else {
                                    stat.bindString(pos++, value.toString());
                                }
                            }

                            stat.execute();
                        }
                    } finally {
                        stat.close();
                    }
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
            }
            // Reached only after the chosen branch finished; observers are notified once for the
            // whole batch, not per row.
            dbHandle.release();

            getContext().getContentResolver().notifyChange(uri, null);
            // The count is the number of rows given, not rows changed. A row that replaced an
            // existing one still counts once.
            return values.length;
        } catch (Throwable t) {
            // Any failure, including an unknown database, an absent key or a failed notification,
            // is rethrown as SQLException with the cause attached.
            throw new SQLException("Failed to bulk insert into " + uri, t);
        }
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        DbUri dbUri = new DbUri(uri);

        try {
            DbHandle dbHandle = getDbHandle(dbUri);

            SQLiteDatabase db = dbHandle.getDatabase();
            // With a null selection every row of the table is deleted, as SQLiteDatabase.delete
            // does.
            int result = db.delete(dbUri.getTableName(), selection, selectionArgs);
            dbHandle.release();

            // Observers are notified even when no row matched.
            getContext().getContentResolver().notifyChange(uri, null);
            return result;
        } catch (Throwable t) {
            throw new SQLException("Failed to delete " + uri + ", no db " + dbUri.getDbName(), t);
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        DbUri dbUri = new DbUri(uri);

        try {
            DbHandle dbHandle = getDbHandle(dbUri);

            SQLiteDatabase db = dbHandle.getDatabase();
            // Returns the number of rows changed; a null selection updates every row.
            int result = db.update(dbUri.getTableName(), values, selection, selectionArgs);
            dbHandle.release();

            getContext().getContentResolver().notifyChange(uri, null);
            return result;
        } catch (Throwable t) {
            // Any failure, whatever its cause, is rethrown as SQLException with the cause
            // attached.
            throw new SQLException("Failed to update " + uri + ", no db " + dbUri.getDbName(), t);
        }
    }

    @Override
    public String getType(Uri uri) {
        // Every uri gets the same directory type, so callers can't tell tables apart by MIME type.
        return "vnd.android.cursor.dir/vnd.yf.weloop";
    }

    /**
     * Signals that a uri names no usable database. It never leaves this class: query turns it into
     * a null cursor and the write methods turn it into SQLException.
     */
    private class DbSelectionException extends Exception {
        public DbSelectionException() {
            super();
        }

        public DbSelectionException(String msg) {
            super(msg);
        }

        public DbSelectionException(Throwable t) {
            super(t);
        }
    }
}
