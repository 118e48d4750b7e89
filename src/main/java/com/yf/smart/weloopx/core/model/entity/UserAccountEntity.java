/*
 * Carries the profile values under the Gson base, where every field that is not transient maps to
 * a JSON key of the same name. The head picture path, password and check code are marked
 * transient, so Gson neither writes nor reads them; they live only in memory for the request that
 * needs them. The head picture can be set from a path or from a File, and both end up as the same
 * path string.
 */
package com.yf.smart.weloopx.core.model.entity;

import com.yf.lib.util.gson.IsGson;

import java.io.File;

/**
 * The user's profile as the server keeps it, plus the credentials and head picture a request sends.
 */
public class UserAccountEntity extends IsGson {

    /**
     * Fields left out of the server's JSON keep the Java defaults: null for text and 0 for
     * numbers. A missing sex therefore reads as 0, which is male by the field's own comment.
     */
    private String nickname;
    /** 0 male, 1 female. */
    private int sex;
    /** Birth year, e.g. "1990". */
    private String birthday;
    /** Height in cm. */
    private int stature;
    /** Weight in kg. */
    private int weight;
    /** Daily step goal. */
    private int stepValue;
    private String headPicAddress;
    private String mobile;
    /**
     * Being transient, this path and the two fields below are never part of the serialized profile
     * and come back null after a round trip through JSON.
     */
    private transient String headPic;
    private transient String pwd;
    private transient String checkCode;

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public int getStature() {
        return stature;
    }

    public void setStature(int stature) {
        this.stature = stature;
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public int getStepValue() {
        return stepValue;
    }

    public void setStepValue(int stepValue) {
        this.stepValue = stepValue;
    }

    public String getHeadPicAddress() {
        return headPicAddress;
    }

    public void setHeadPicAddress(String headPicAddress) {
        this.headPicAddress = headPicAddress;
    }

    /** Local path of a new head picture to upload. */
    public String getHeadPic() {
        return headPic;
    }

    public void setHeadPic(String path) {
        this.headPic = path;
    }

    /**
     * Stores the file's absolute path, so a relative File is resolved against the working
     * directory. A null file clears the picture to null instead of throwing.
     */
    public void setHeadPic(File file) {
        this.headPic = file == null ? null : file.getAbsolutePath();
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public String getCheckCode() {
        return checkCode;
    }

    public void setCheckCode(String checkCode) {
        this.checkCode = checkCode;
    }
}
