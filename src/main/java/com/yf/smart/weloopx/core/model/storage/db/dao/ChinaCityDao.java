/*
 * Keeps a list of cities in a content-provider table, each row holding a name, a first-character
 * value and an all-character value. saveCities replaces the whole table with a sorted list.
 * getAllCities and getCitiesByPrefix read rows back through DbUtil.query, building each
 * ChinaCityEntity with readCity, and fillValues is the matching writer.
 */
package com.yf.smart.weloopx.core.model.storage.db.dao;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.support.annotation.NonNull;

import com.yf.lib.util.db.CursorGetter;
import com.yf.lib.util.db.CursorReader;
import com.yf.lib.util.db.DbUtil;
import com.yf.smart.weloopx.core.model.entity.address.ChinaCityEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ChinaCityDao {

    private final String tag = "ChinaCityDBUtil";

    private Context context;
    private ContentResolver resolver;
    private Uri uri;

    public ChinaCityDao(Context context) {
        this.context = context;
        this.resolver = context.getContentResolver();
        // Same table URI that saveCities parses again for its delete and bulk insert.
        this.uri = Uri.parse("content://com.yf.smart.weloopx.data.YFProvider/root/table_china_city");
    }


    /**
     * No sort order is given, so rows come back in the provider's order.
     */
    public List<ChinaCityEntity> getAllCities() {
        return DbUtil.query(
                new ArrayList<ChinaCityEntity>(),
                new CursorGetter() {

                    @Override
                    public Cursor onGetCursor() {
                        return resolver.query(uri, null, null, null, null);
                    }
                },

                new CursorReader() {

                    @Override
                    public Object onRead(@NonNull Cursor cursor, Object o) {
                        return readCities(cursor, (ArrayList<ChinaCityEntity>) o);
                    }

                    public ArrayList<ChinaCityEntity> readCities(@NonNull Cursor cursor, ArrayList<ChinaCityEntity> list) {
                        while (cursor.moveToNext()) {
                            ChinaCityEntity a = new ChinaCityEntity();
                            readCity(cursor, a);

                            list.add(a);
                        }
                        return list;
                    }
                }
        );

    }


    public List<ChinaCityEntity> getCitiesByPrefix(final String prefix) {
        return DbUtil.query(
                new ArrayList<ChinaCityEntity>(),
                new CursorGetter() {

                    @Override
                    public Cursor onGetCursor() {
                        // The prefix gets the SQL LIKE wildcard appended, so "be" becomes "be%"; a
                        // null prefix becomes "null%".
                        String q = prefix + "%";
                        // This call passes no selection of its own, only three copies of the
                        // pattern as arguments, so how they are matched is up to the provider
                        // behind the URI.
                        return resolver.query(uri, null, null, new String[]{q, q, q}, null);
                    }
                },

                new CursorReader() {

                    @Override
                    public Object onRead(@NonNull Cursor cursor, Object o) {
                        return readCities(cursor, (ArrayList<ChinaCityEntity>) o);
                    }

                    public ArrayList<ChinaCityEntity> readCities(@NonNull Cursor cursor, ArrayList<ChinaCityEntity> list) {
                        while (cursor.moveToNext()) {
                            ChinaCityEntity a = new ChinaCityEntity();
                            readCity(cursor, a);

                            list.add(a);
                        }
                        return list;
                    }
                }
        );

    }


    /**
     * Replaces every stored city with the given list; a null list leaves the table untouched, and
     * an empty list clears it.
     */
    public void saveCities(List<ChinaCityEntity> list) {
        if (list == null) {
            return;
        }
        // Sorts the caller's list in place, so the entities must be mutually comparable and the
        // caller sees the new order afterwards.
        Collections.sort(list);
        ContentValues[] values = new ContentValues[list.size()];
        ContentResolver r = resolver;
        int i = 0;
        Uri citiesUri = Uri.parse("content://com.yf.smart.weloopx.data.YFProvider/root/table_china_city");
        // All rows are deleted before the new ones go in, so if bulkInsert then throws, the old
        // rows are already gone.
        r.delete(citiesUri, null, null);
        for (ChinaCityEntity e : list) {
            ContentValues value = new ContentValues();
            fillValues(value, e);
            values[i++] = value;

        }
        // values holds one entry per list element, in the sorted order.
        r.bulkInsert(citiesUri, values);
    }


    /**
     * Maps the three entity fields to the same columns readCity reads back.
     */
    public void fillValues(ContentValues values, ChinaCityEntity i) {
        values.put("name", i.getCity());
        values.put("first_char", i.getFirstChar());
        values.put("all_char", i.getAllChar());
    }


    /**
     * Reads the cursor's current row; the caller moves the cursor.
     */
    public void readCity(Cursor c, ChinaCityEntity i) {
        String city = c.getString(c.getColumnIndex("name"));
        String firstChar = c.getString(c.getColumnIndex("first_char"));
        String allChar = c.getString(c.getColumnIndex("all_char"));
        i.setCity(city);
        i.setFirstChar(firstChar);
        i.setAllChar(allChar);

    }
}
