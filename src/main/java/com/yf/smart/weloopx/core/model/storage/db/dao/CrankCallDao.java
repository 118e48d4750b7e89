/*
 * Stores crank-call records in a content-provider table whose crank_call_from column splits rows
 * into groups. Rows with from 0 are what getManualCrankCalls lists, from 1 is what
 * getUploadableCrankCalls picks for upload, and from 2 is the group replaceCrankCalls swaps out as
 * a whole. fillValues writes every column from an IncomingCrankCallEntity and readCrankCall reads
 * them back, and inserts, updates and queries share them. markUploaded picks rows by phone number
 * plus from value, while deleteCrankCall removes by number alone. Resolver errors in the write
 * methods are printed and not rethrown.
 */
package com.yf.smart.weloopx.core.model.storage.db.dao;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.support.annotation.NonNull;

import com.yf.lib.crypto.DateUtils;
import com.yf.lib.util.db.CursorGetter;
import com.yf.lib.util.db.CursorReader;
import com.yf.lib.util.db.DbUtil;
import com.yf.smart.weloopx.core.model.entity.firewall.IncomingCrankCallEntity;
import com.yf.smart.weloopx.core.model.storage.db.helper.DbUri;

import java.util.ArrayList;
import java.util.List;

/**
 * 骚扰电话箱
 */

public class CrankCallDao {
    private final String tag = "CrankCallListDao";

    private ContentResolver resolver;
    private Uri uri;

    public CrankCallDao(Context context) {
        resolver = context.getContentResolver();
        // Table URI built by DbUri; every method here uses it, and getManualCrankCalls rebuilds
        // the same one locally.
        uri = DbUri.getTableUri("table_crank_call_list");
    }


    /**
     * If several rows share the number, each is read into the same entity in turn, so the last
     * row's values win and columns readCrankCall skips keep earlier values. When no row matches,
     * the reader leaves the entity as constructed.
     */
    public IncomingCrankCallEntity getCrankCallByNumber(final String number) {
        return DbUtil.query(
                new IncomingCrankCallEntity(),
                new CursorGetter() {

                    @Override
                    public Cursor onGetCursor() {
                        return resolver.query(uri, null, "crank_call_phone_num = ?",
                                new String[]{number}, null);
                    }
                },

                new CursorReader() {
                    @Override
                    public Object onRead(@NonNull Cursor cursor, Object o) {
                        return readCrankCall(cursor, (IncomingCrankCallEntity) o);
                    }

                    public IncomingCrankCallEntity readCrankCall(@NonNull Cursor cursor, IncomingCrankCallEntity r) {
                        while (cursor.moveToNext()) {
                            // The qualified call reaches the outer class's readCrankCall; an
                            // unqualified call would resolve to this inner method, which has the
                            // same signature, and recurse.
                            CrankCallDao.this.readCrankCall(cursor, r);
                        }
                        return r;
                    }
                }
        );
    }

    /**
     * Adds one row without checking for an existing row with the same number.
     */
    public void insertCrankCall(IncomingCrankCallEntity entity) {
        final ContentResolver r = resolver;

        try {
            ContentValues value = new ContentValues();
            fillValues(value, entity);
            r.insert(uri, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Picks calls not yet uploaded whose from value is 1 and whose date is at or after the cutoff,
     * newest first; "limit 30" is appended to the sort order to cap the result at 30 rows.
     */
    public List<IncomingCrankCallEntity> getUploadableCrankCalls() {
        return DbUtil.query(
                new ArrayList<IncomingCrankCallEntity>(),

                new CursorGetter() {

                    @Override
                    public Cursor onGetCursor() {
                        // The cutoff is whatever DateUtils.daysAgo(7) returns, passed as a string
                        // and compared with crank_call_date, so it must use the same unit as the
                        // stored dates.
                        long dtLt = DateUtils.daysAgo(7);
                        return resolver.query(uri,
                                null,
                                "crank_call_is_upload = 0 and crank_call_from = 1 and crank_call_date >= ?",
                                new String[]{dtLt + ""}, "crank_call_date desc limit 30");
                    }
                },

                new CursorReader() {
                    @Override
                    public Object onRead(@NonNull Cursor cursor, Object o) {
                        return readCrankCalls(cursor, (ArrayList<IncomingCrankCallEntity>) o);
                    }

                    public ArrayList<IncomingCrankCallEntity> readCrankCalls(@NonNull Cursor cursor, ArrayList<IncomingCrankCallEntity> list) {
                        while (cursor.moveToNext()) {
                            IncomingCrankCallEntity r = new IncomingCrankCallEntity();
                            readCrankCall(cursor, r);

                            list.add(r);
                        }
                        return list;
                    }
                }
        );
    }


    /**
     * Swaps out the whole from 2 group: its rows are deleted, then every entity in the list is
     * inserted with from forced to 2. Rows with from 0 or 1 are untouched.
     */
    public void replaceCrankCalls(List<IncomingCrankCallEntity> list) {
        final ContentResolver r = resolver;
        // A null list throws here, before the try block.
        ContentValues[] values = new ContentValues[list.size()];
        int i = 0;
        try {
            r.delete(uri, "crank_call_from = 2" , null);
            for (IncomingCrankCallEntity e : list) {
                ContentValues value = new ContentValues();
                // The entity itself is changed, so the caller's objects carry from 2 afterwards.
                e.setFrom(2);
                fillValues(value, e);
                values[i++] = value;
            }
            // Runs after the delete, so if it throws, the old group is gone and the exception is
            // only printed. An empty list just clears the group.
            r.bulkInsert(uri, values);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Sets isUpload on each entity, then rewrites every column of the matching rows from the
     * entity, not just the upload flag; the caller's objects keep the new flag.
     */
    public void markUploaded(List<IncomingCrankCallEntity> list, int isUploaded) {
        final ContentResolver r = resolver;
        for (IncomingCrankCallEntity e : list) {
            e.setIsUpload(isUploaded);
            ContentValues value = new ContentValues();
            fillValues(value, e);
            // Each update has its own try, so one failing row does not stop the rest.
            try {
                // Only rows with this number and the entity's own from value are overwritten.
                // Rows with from = 0 are left alone.
                r.update(uri, value, "crank_call_phone_num = ? and crank_call_from = ?", new String[]{e.getNumber(), String.valueOf(e.getFrom())});
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
    }

    /**
     * Removes every row with this number, whatever its from value.
     */
    public void deleteCrankCall(String crankPhoneNum) {
        final ContentResolver r = resolver;
        try {
            r.delete(uri, "crank_call_phone_num = ?", new String[]{crankPhoneNum});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Lists from 0 rows, newest date first.
     */
    public List<IncomingCrankCallEntity> getManualCrankCalls() {
        return DbUtil.query(
                new ArrayList<IncomingCrankCallEntity>(),

                new CursorGetter() {

                    @Override
                    public Cursor onGetCursor() {
                        Uri uri;
                        uri = DbUri.getTableUri("table_crank_call_list");

                        return resolver.query(uri,
                                null,
                                "crank_call_from = ?",
                                new String[]{"0"}, "crank_call_date desc");
                    }
                },

                new CursorReader() {

                    @Override
                    public Object onRead(@NonNull Cursor cursor, Object o) {
                        return readCrankCalls(cursor, (ArrayList<IncomingCrankCallEntity>) o);
                    }

                    public ArrayList<IncomingCrankCallEntity> readCrankCalls(@NonNull Cursor cursor, ArrayList<IncomingCrankCallEntity> list) {
                        while (cursor.moveToNext()) {
                            IncomingCrankCallEntity e = new IncomingCrankCallEntity();
                            // Rows here are built by the entity's own read method, not by
                            // readCrankCall.
                            e.read(cursor);
                            list.add(e);
                        }
                        return list;
                    }
                }
        );

    }


    /**
     * getCoordinate must not return null, since its longitude and latitude are read without a
     * check.
     */
    public void fillValues(ContentValues values, IncomingCrankCallEntity e) {
        values.put("crank_call_amount", e.getAmount());
        values.put("crank_call_partner_id", e.getPartner_id());
        values.put("crank_call_slogan", e.getSlogan());
        values.put("crank_call_icon", e.getIcon());
        values.put("crank_call_address", e.getAddress());
        values.put("crank_call_lng", e.getCoordinate().getLng());
        values.put("crank_call_lat", e.getCoordinate().getLat());
        values.put("crank_call_tag", e.getTag());
        values.put("crank_call_name", e.getName());
        values.put("crank_call_rating", e.getRating());
        values.put("crank_call_photo", e.getPhoto());
        values.put("crank_call_date", e.getDate());
        values.put("crank_call_phone_num", e.getNumber());
        values.put("crank_call_type", e.getType());
        values.put("crank_call_from", e.getFrom());
        values.put("crank_call_is_upload", e.getIsUpload());
    }


    /**
     * Each field is set only when its column index is not 0; fields skipped keep whatever the
     * entity already held, which matters when one entity is reused across rows.
     */
    public void readCrankCall(Cursor c, IncomingCrankCallEntity r) {
        final int PROJECTION_AMOUNT = c.getColumnIndex("crank_call_amount");
        if (PROJECTION_AMOUNT != 0) {
            r.setAmount(c.getInt(PROJECTION_AMOUNT));
        }

        final int PROJECTION_PARTNER_ID = c.getColumnIndex("crank_call_partner_id");
        if (PROJECTION_PARTNER_ID != 0) {
            r.setPartner_id(c.getInt(PROJECTION_PARTNER_ID));
        }

        final int PROJECTION_TYPE_SLOGAN = c.getColumnIndex("crank_call_slogan");
        if (PROJECTION_TYPE_SLOGAN != 0) {
            r.setSlogan(c.getString(PROJECTION_TYPE_SLOGAN));
        }

        final int PROJECTION_TYPE_ICON = c.getColumnIndex("crank_call_icon");
        if (PROJECTION_TYPE_ICON != 0) {
            r.setIcon(c.getString(PROJECTION_TYPE_ICON));
        }

        final int PROJECTION_ADDRESS = c.getColumnIndex("crank_call_address");
        if (PROJECTION_ADDRESS != 0) {
            r.setAddress(c.getString(PROJECTION_ADDRESS));
        }

        final int PROJECTION_LNG = c.getColumnIndex("crank_call_lng");
        // A new Coordinate replaces the entity's existing one even when neither coordinate column
        // is read.
        IncomingCrankCallEntity.Coordinate coordinate = new IncomingCrankCallEntity.Coordinate();
        if (PROJECTION_LNG != 0) {
            coordinate.setLng(c.getInt(PROJECTION_LNG));
        }

        final int PROJECTION_LAT = c.getColumnIndex("crank_call_lat");
        if (PROJECTION_LAT != 0) {
            coordinate.setLat(c.getInt(PROJECTION_LAT));
        }

        r.setCoordinate(coordinate);

        final int PROJECTION_TAG = c.getColumnIndex("crank_call_tag");
        if (PROJECTION_TAG != 0) {
            r.setTag(c.getString(PROJECTION_TAG));
        }

        final int PROJECTION_NAME = c.getColumnIndex("crank_call_name");
        if (PROJECTION_NAME != 0) {
            r.setName(c.getString(PROJECTION_NAME));
        }

        final int PROJECTION_RATING = c.getColumnIndex("crank_call_rating");
        if (PROJECTION_RATING != 0) {
            r.setRating(c.getInt(PROJECTION_RATING));
        }

        final int PROJECTION_L_PHOTO = c.getColumnIndex("crank_call_photo");
        if (PROJECTION_L_PHOTO != 0) {
            r.setPhoto(c.getString(PROJECTION_L_PHOTO));
        }

        final int PROJECTION_NUMBER = c.getColumnIndex("crank_call_phone_num");
        if (PROJECTION_NUMBER != 0) {
            r.setNumber(c.getString(PROJECTION_NUMBER));
        }

        final int PROJECTION_TYPE = c.getColumnIndex("crank_call_type");
        if (PROJECTION_TYPE != 0) {
            r.setType(c.getInt(PROJECTION_TYPE));
        }

        final int PROJECTION_FROM = c.getColumnIndex("crank_call_from");
        if (PROJECTION_FROM != 0) {
            r.setFrom(c.getInt(PROJECTION_FROM));
        }

        final int PROJECTION_IS_UPLOADED = c.getColumnIndex("crank_call_is_upload");
        if (PROJECTION_IS_UPLOADED != 0) {
            r.setIsUpload(c.getInt(PROJECTION_IS_UPLOADED));
        }

        final int PROJECTION_DT = c.getColumnIndex("crank_call_date");
        if (PROJECTION_DT != 0) {
            r.setDate(c.getLong(PROJECTION_DT));
        }
    }
}
