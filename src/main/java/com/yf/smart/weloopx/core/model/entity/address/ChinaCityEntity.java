package com.yf.smart.weloopx.core.model.entity.address;

import android.support.annotation.NonNull;

/**
 * A city of the weather-city list: its name, the first letters of its pinyin and its whole pinyin.
 * Sorts in pinyin order.
 */
public class ChinaCityEntity implements Comparable<ChinaCityEntity> {

    private String city;
    private String firstChar;
    private String allChar;

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getFirstChar() {
        return firstChar;
    }

    public void setFirstChar(String firstChar) {
        this.firstChar = firstChar;
    }

    public String getAllChar() {
        return allChar;
    }

    public void setAllChar(String allChar) {
        this.allChar = allChar;
    }

    @Override
    public int compareTo(@NonNull ChinaCityEntity other) {
        int order = key(allChar).compareTo(key(other.allChar));
        return order != 0 ? order : key(city).compareTo(key(other.city));
    }

    private static String key(String s) {
        return s == null ? "" : s.toLowerCase();
    }

    @Override
    public String toString() {
        return city;
    }
}
