/*
 * One class serves two sources. Gson fills it from the lookup answer and the harass list by field
 * name, and read copies a database row into the same fields. Its nested Coordinate starts non-null
 * and read replaces it with a new one, so the object is ready to use after either path. Callers
 * must position the cursor on a row before calling read, because read only reads the current row
 * and never moves the cursor.
 */
package com.yf.smart.weloopx.core.model.entity.firewall;

import android.database.Cursor;

import com.yf.lib.util.gson.IsGson;

/**
 * A crank-call number: from the number lookup, the downloaded harass list or entered by hand
 * (from 1, 2, 0), with its tag, mapped type and upload flag.
 */
public class IncomingCrankCallEntity extends IsGson {

    /** Where the lookup places the number. */
    public static class Coordinate {
        /**
         * Both values stay 0.0 until they are set, either by Gson from the lookup answer or by
         * read from the stored row.
         */
        private double lng;
        private double lat;

        public double getLng() {
            return lng;
        }

        public void setLng(double lng) {
            this.lng = lng;
        }

        public double getLat() {
            return lat;
        }

        public void setLat(double lat) {
            this.lat = lat;
        }
    }

    private int amount;
    /**
     * The underscore is deliberate. Gson maps JSON keys to field names by default, so this name
     * has to match the key exactly for the value to be filled.
     */
    private int partner_id;
    private String slogan;
    private String icon;
    private String address;
    /**
     * Starts non-null, so getCoordinate returns an object even before read runs or when the JSON
     * has no coordinate. Only setCoordinate(null) or a JSON null can make it null.
     */
    private Coordinate coordinate = new Coordinate();
    private String tag;
    private String name;
    private int rating;
    private String photo;
    private long date;
    private String number;
    private int type;
    private int from;
    private int isUpload;

    /**
     * Gson and the database loader both start from this empty object and then fill its fields.
     */
    public IncomingCrankCallEntity() {
    }

    /** Reads the row at the cursor's position (columns of table_crank_call_list). */
    public void read(Cursor c) {
        // Every column is looked up with getColumnIndexOrThrow. A cursor built without any one of
        // these columns therefore fails with IllegalArgumentException rather than leaving that
        // field silently unset.
        amount = c.getInt(c.getColumnIndexOrThrow("crank_call_amount"));
        partner_id = c.getInt(c.getColumnIndexOrThrow("crank_call_partner_id"));
        slogan = c.getString(c.getColumnIndexOrThrow("crank_call_slogan"));
        icon = c.getString(c.getColumnIndexOrThrow("crank_call_icon"));
        address = c.getString(c.getColumnIndexOrThrow("crank_call_address"));
        // Builds a fresh Coordinate rather than writing into the old one, so a Coordinate obtained
        // earlier from getCoordinate keeps its earlier values.
        coordinate = new Coordinate();
        coordinate.setLng(c.getDouble(c.getColumnIndexOrThrow("crank_call_lng")));
        coordinate.setLat(c.getDouble(c.getColumnIndexOrThrow("crank_call_lat")));
        tag = c.getString(c.getColumnIndexOrThrow("crank_call_tag"));
        name = c.getString(c.getColumnIndexOrThrow("crank_call_name"));
        rating = c.getInt(c.getColumnIndexOrThrow("crank_call_rating"));
        photo = c.getString(c.getColumnIndexOrThrow("crank_call_photo"));
        date = c.getLong(c.getColumnIndexOrThrow("crank_call_date"));
        number = c.getString(c.getColumnIndexOrThrow("crank_call_phone_num"));
        type = c.getInt(c.getColumnIndexOrThrow("crank_call_type"));
        from = c.getInt(c.getColumnIndexOrThrow("crank_call_from"));
        // The upload flag is stored as an int in the row and kept as an int here too.
        isUpload = c.getInt(c.getColumnIndexOrThrow("crank_call_is_upload"));
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public int getPartner_id() {
        return partner_id;
    }

    public void setPartner_id(int partner_id) {
        this.partner_id = partner_id;
    }

    public String getSlogan() {
        return slogan;
    }

    public void setSlogan(String slogan) {
        this.slogan = slogan;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public Coordinate getCoordinate() {
        return coordinate;
    }

    public void setCoordinate(Coordinate coordinate) {
        this.coordinate = coordinate;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getRating() {
        return rating;
    }

    public void setRating(int rating) {
        this.rating = rating;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getFrom() {
        return from;
    }

    public void setFrom(int from) {
        this.from = from;
    }

    public int getIsUpload() {
        return isUpload;
    }

    public void setIsUpload(int isUpload) {
        this.isUpload = isUpload;
    }
}
