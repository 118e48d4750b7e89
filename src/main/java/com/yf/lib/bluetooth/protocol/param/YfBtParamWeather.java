/*
 * Holds the current weather values to send to the watch, with a getter and a setter for each.
 * Description is the exception: it can be set but not read back here. The three strings start
 * empty rather than null.
 */
package com.yf.lib.bluetooth.protocol.param;

/**
 * The current weather for the watch: id, temperature, air quality, AQI, city, wind and description.
 */
public class YfBtParamWeather {

    private int weatherId;
    private int temperature;
    private int airQuality;
    /**
     * A short, unlike the int airQuality, so a larger AQI value must fit within -32768 to 32767.
     */
    private short aqi;
    private String cityName = "";
    private String wind = "";
    private String description = "";

    public int getWeatherId() {
        return weatherId;
    }

    public void setWeatherId(int weatherId) {
        this.weatherId = weatherId;
    }

    public int getTemperature() {
        return temperature;
    }

    public void setTemperature(int temperature) {
        this.temperature = temperature;
    }

    public int getAirQuality() {
        return airQuality;
    }

    public void setAirQuality(int airQuality) {
        this.airQuality = airQuality;
    }

    public short getAqi() {
        return aqi;
    }

    public void setAqi(short aqi) {
        this.aqi = aqi;
    }

    public String getCityName() {
        return cityName;
    }

    /**
     * Accepts null, which replaces the empty default; the same holds for the wind and description
     * setters.
     */
    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getWind() {
        return wind;
    }

    public void setWind(String wind) {
        this.wind = wind;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
