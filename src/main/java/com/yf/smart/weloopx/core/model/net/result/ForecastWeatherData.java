package com.yf.smart.weloopx.core.model.net.result;

/**
 * One hour of the server's forecast: its time (seconds), weather id, temperature, air quality and AQI.
 */
public class ForecastWeatherData {

    private long time;
    private String weatherId;
    private int temperature;
    private int airQuality;
    private short aqi;

    public long getTime() {
        return time;
    }

    public String getWeatherId() {
        return weatherId;
    }

    public int getTemperature() {
        return temperature;
    }

    public int getAirQuality() {
        return airQuality;
    }

    public short getAqi() {
        return aqi;
    }
}
