/*
 * Looks up the province and city for phone numbers in an SQLite database supplied by the caller
 * and returns them as one "province city" string. getLocation matches an 11-character number by
 * its first seven characters in call_location. getLocationOfPhones looks up numbers in
 * tel_location and drops a trailing province or city suffix.
 */
package com.yf.smart.weloopx.core.model.storage.db.location;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.yf.lib.log.Logger;

public class PhoneLocationDao {

    private SQLiteDatabase database;
    private String tag = "InCallOwnershipDao";

    /**
     * The database is used as given; this class closes only its own cursors.
     */
    public PhoneLocationDao(SQLiteDatabase database) {
        this.database = database;

        Logger.info(tag," db is = "+this.database);
    }

    public String getLocation(String phoneNum) {
        Logger.trace(tag, " Start get address raw phoneNum is "+phoneNum);

        if (TextUtils.isEmpty(phoneNum)) {
            Logger.trace(tag," is Empty phoneNum");
            return "";
        }

        // Trimming and removing spaces come before the length check, so "138 1234 5678" counts as
        // "13812345678".
        phoneNum = phoneNum.trim();
        phoneNum = phoneNum.replace(" ", "");

        int length = phoneNum.length();

        if (length != 11) {
            Logger.trace(tag," phoneNum length is not 11");
            return "";
        }
        // For "13812345678" the prefix is "1381234".
        String phoneNumPrefix = phoneNum.substring(0, 7);

        Logger.trace(tag," phoneNumPrefix = " + phoneNumPrefix);
        String province = "";
        String city = "";
        Cursor cursor = null;
        try {
            // The prefix is wrapped in % on both sides, so any phone_num containing it matches,
            // and only the first matching row is used.
            cursor = database.rawQuery("select * from call_location where phone_num like ?", new String[]{"%" + phoneNumPrefix + "%"});
            if(cursor.moveToNext()){
                province = cursor.getString(cursor.getColumnIndex("province"));
                city = cursor.getString(cursor.getColumnIndex("city"));

                Logger.trace(tag," province =  " + province + ", city = " + city );
            };
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if(cursor != null){
                cursor.close();
            }
        }
        Logger.trace(tag," End get address");
        // With no match or a failed query both parts stay empty and the result is a single space.
        return province + " " + city;
    }

    public String getLocationOfPhones(String[] phoneNums) {

        if(phoneNums.length == 0) {
            Logger.trace(tag," is Empty phoneNums");
            return "";
        }

        Cursor cursor = null;
        String province = "";
        String city = "";
        String district = "";

        try {
            // The statement has two placeholders, so phoneNums is expected to hold two values.
            cursor = database.rawQuery("select * from tel_location where phone_num in (?,?)",phoneNums);
            if(cursor.moveToNext()){
                province = cursor.getString(cursor.getColumnIndex("province"));

                try {
                    // A trailing 省 is dropped from the province and a trailing 市 from the city, so
                    // "广东省" becomes "广东".
                    if (province.endsWith("省")) {
                        province = province.substring(0, province.length() - 1);
                    }
                    city = cursor.getString(cursor.getColumnIndex("city"));
                    if (city.endsWith("市")) {
                        city = city.substring(0, city.length() - 1);
                    }

                    if(!TextUtils.isEmpty(district) && !TextUtils.isEmpty(city)) {
                        city = ","+city;
                    }
                } catch (Exception e) {
                    // 处理失败时城市置空
                    city = "";
                    // The city is cleared and the exception goes to the outer catch, which prints
                    // it; the province keeps the value it had reached.
                    throw e;
                }
            };

            Logger.trace(tag," province =  " + province + ", city = " + city );
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if(cursor != null){
                cursor.close();
            }
        }
        Logger.trace(tag," End get address");
        return province + " " + city;
    }

}
