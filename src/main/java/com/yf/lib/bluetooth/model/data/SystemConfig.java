/*
 * Holds the profile and display settings for the handshake, with every field given a default so
 * that an untouched instance is still complete: android platform, age 25, height 170, weight 60,
 * lift-to-wake on, no invert and the first watch face. Gender and every byte-coded setting start
 * at zero. Only gender, age, height and weight have setters, and each returns this so that calls
 * can be chained.
 */
package com.yf.lib.bluetooth.model.data;

import com.yf.lib.bluetooth.model.value.InvertMode;
import com.yf.lib.bluetooth.model.value.PlatformType;
import com.yf.lib.bluetooth.model.value.WatchFace;

/**
 * What the handshake tells the watch: platform and the user's profile and display settings.
 */
public class SystemConfig {

    private PlatformType platform = PlatformType.android;
    private int gender;
    private int age = 25;
    private int height = 170;
    private int weight = 60;
    /**
     * The byte settings have no initializer and so start at zero; this class gives no meaning to
     * zero or to any other value.
     */
    private byte lengthUnit;
    private byte timeFormat;
    private boolean liftToWake = true;
    private boolean hourlyVibration;
    private InvertMode invertMode = InvertMode.none;
    private byte language;
    private byte handMode;
    private WatchFace watchFace = WatchFace.first;
    private byte temperatureUnit;

    public PlatformType getPlatform() {
        return platform;
    }

    public int getGender() {
        return gender;
    }

    /**
     * Stores any int without a range check, as do the age, height and weight setters.
     */
    public SystemConfig setGender(int gender) {
        this.gender = gender;
        return this;
    }

    public int getAge() {
        return age;
    }

    public SystemConfig setAge(int age) {
        this.age = age;
        return this;
    }

    public int getHeight() {
        return height;
    }

    public SystemConfig setHeight(int height) {
        this.height = height;
        return this;
    }

    public int getWeight() {
        return weight;
    }

    public SystemConfig setWeight(int weight) {
        this.weight = weight;
        return this;
    }

    public byte getLengthUnit() {
        return lengthUnit;
    }

    public byte getTimeFormat() {
        return timeFormat;
    }

    public boolean isLiftToWakeEnabled() {
        return liftToWake;
    }

    public boolean isHourlyVibrationEnabled() {
        return hourlyVibration;
    }

    public InvertMode getInvertMode() {
        return invertMode;
    }

    public byte getLanguage() {
        return language;
    }

    public byte getHandMode() {
        return handMode;
    }

    public WatchFace getWatchFace() {
        return watchFace;
    }

    public byte getTemperatureUnit() {
        return temperatureUnit;
    }
}
