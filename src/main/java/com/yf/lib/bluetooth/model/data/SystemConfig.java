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

    public SystemConfig setLengthUnit(int lengthUnit) {
        this.lengthUnit = (byte) lengthUnit;
        return this;
    }

    public byte getTimeFormat() {
        return timeFormat;
    }

    public SystemConfig setTimeFormat(int timeFormat) {
        this.timeFormat = (byte) timeFormat;
        return this;
    }

    public boolean isLiftToWakeEnabled() {
        return liftToWake;
    }

    public SystemConfig setLiftToWakeEnabled(boolean liftToWake) {
        this.liftToWake = liftToWake;
        return this;
    }

    public boolean isHourlyVibrationEnabled() {
        return hourlyVibration;
    }

    public SystemConfig setHourlyVibrationEnabled(boolean hourlyVibration) {
        this.hourlyVibration = hourlyVibration;
        return this;
    }

    public InvertMode getInvertMode() {
        return invertMode;
    }

    public SystemConfig setInvertMode(InvertMode invertMode) {
        this.invertMode = invertMode;
        return this;
    }

    public byte getLanguage() {
        return language;
    }

    public SystemConfig setLanguage(int language) {
        this.language = (byte) language;
        return this;
    }

    public byte getHandMode() {
        return handMode;
    }

    public SystemConfig setHandMode(int handMode) {
        this.handMode = (byte) handMode;
        return this;
    }

    public WatchFace getWatchFace() {
        return watchFace;
    }

    public SystemConfig setWatchFace(WatchFace watchFace) {
        this.watchFace = watchFace;
        return this;
    }

    public byte getTemperatureUnit() {
        return temperatureUnit;
    }

    public SystemConfig setTemperatureUnit(int temperatureUnit) {
        this.temperatureUnit = (byte) temperatureUnit;
        return this;
    }
}
