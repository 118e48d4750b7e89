/*
 * Wraps the signed-in user's identity and holds the profile as a nested UserAccountEntity. It
 * derives an age from that nested profile, so the age depends on both the nested object and its
 * birthday text being present.
 */
package com.yf.smart.weloopx.core.model.entity;

import android.text.TextUtils;

import com.yf.lib.util.gson.IsGson;

import java.util.Calendar;

/**
 * The signed-in user as the server reports it: id, phone, access token, register date, profile.
 */
public class UserReaderEntity extends IsGson {

    private String userId;
    private String mobile;
    private String accessToken;
    /** yyyy-MM-dd */
    private String registerDate;
    /**
     * May be null, for instance when the answer had no profile; getAgeInYear checks for that
     * before reading the birthday.
     */
    private UserAccountEntity userEntity;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getRegisterDate() {
        return registerDate;
    }

    public void setRegisterDate(String registerDate) {
        this.registerDate = registerDate;
    }

    public UserAccountEntity getUserEntity() {
        return userEntity;
    }

    public void setUserEntity(UserAccountEntity userEntity) {
        this.userEntity = userEntity;
    }

    /** Age from the profile's birth year; 0 when the year is unknown. */
    public int getAgeInYear() {
        // A missing profile or an empty birthday means there is no year to subtract from, so the
        // age is reported as 0.
        if (userEntity == null || TextUtils.isEmpty(userEntity.getBirthday())) {
            return 0;
        }
        try {
            // Only a bare year parses. A full date string or any other text throws
            // NumberFormatException, which is caught below and gives 0.
            int year = Integer.parseInt(userEntity.getBirthday().trim());
            // Takes the current year minus the birth year. A year later than the clock's would
            // give a negative age, so the result is clamped at 0.
            return Math.max(0, Calendar.getInstance().get(Calendar.YEAR) - year);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
