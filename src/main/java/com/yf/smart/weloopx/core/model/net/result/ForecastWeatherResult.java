/*
 * Server weather forecast reply that also packs itself into the two Bluetooth parameter forms a
 * device receives. toYfBtParamWeatherFor24H lays out a little-endian record: a 14-byte header of
 * city name, sunrise, sunset, time offset and entry count, then 5 bytes per hourly entry.
 * toYfBtParamWeather picks a single current entry. Both skip entries older than an hour, and both
 * fall back to fixed syncing values when there is no data.
 */
package com.yf.smart.weloopx.core.model.net.result;

import android.text.TextUtils;

import com.yf.lib.bluetooth.protocol.param.YfBtParamWeather;
import com.yf.lib.bluetooth.protocol.param.YfBtParamWeatherFor24H;
import com.yf.lib.crypto.ByteUtil;
import com.yf.lib.crypto.DateUtils;
import com.yf.lib.log.Logger;
import com.yf.smart.weloopx.core.model.AppConfig;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.util.List;

public class ForecastWeatherResult extends ServerResult {


    private static final String TAG = "ForecastWeatherResult";

    String cityName = "";
    String wind = "";
    long timestamp;
    List<ForecastWeatherData> dataList;
    static final String DEFAULT_SUNRISE_VALUE = "06:00";
    static final String DEFAULT_SUNSET_VALUE = "18:00";
    String sunrise = "";
    String sunset = "";
    static final int STATUS_SYNCING = 0x86;

    private static final long SECOND_OF_HOUR = 3600;

    int timeOffset = AppConfig.getInstance().getTimeOffset();

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getWind() {
        return wind;
    }

    public void setWind(String wind) {
        this.wind = wind;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public List<ForecastWeatherData> getDataList() {
        return dataList;
    }

    public void setDataList(List<ForecastWeatherData> dataList) {
        this.dataList = dataList;
    }

    public String getSunrise() {
        return sunrise;
    }

    public void setSunrise(String sunrise) {
        this.sunrise = sunrise;
    }

    public String getSunset() {
        return sunset;
    }

    public void setSunset(String sunset) {
        this.sunset = sunset;
    }


    public YfBtParamWeatherFor24H toYfBtParamWeatherFor24H() {
        YfBtParamWeatherFor24H param = new YfBtParamWeatherFor24H();
        // A null list or an empty city name later takes the syncing path, which writes one 5-byte
        // entry, so room for one is reserved. An empty list with a city name gets a header-only
        // buffer.
        int entryCount = dataList == null ? 0 : dataList.size();
        if (entryCount == 0 && (dataList == null || TextUtils.isEmpty(getCityName()))) {
            entryCount = 1;
        }
        ByteBuffer buffer = ByteBuffer.allocate(14 + entryCount * 5);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        Charset charset = Charset.forName("gb2312");
        // The name is encoded in gb2312 and must fill exactly the first 8 bytes. A shorter
        // encoding is copied into a zeroed 8-byte array, so the rest is zero-padded.
        String s = ByteUtil.truncateToByteLength(getCityName(), 8, charset);
        byte[] cityNames = s.getBytes(charset);
        if (cityNames.length < 8) {
            ByteBuffer cityNameBuffer = ByteBuffer.allocate(8);
            cityNameBuffer.order(ByteOrder.LITTLE_ENDIAN);
            cityNameBuffer.put(cityNames);
            cityNames = cityNameBuffer.array();
        }

        buffer.put(cityNames);

        // Empty times are replaced on this object itself, so later getSunrise and getSunset calls
        // return the defaults.
        if (getSunrise().isEmpty()) {
            setSunrise(DEFAULT_SUNRISE_VALUE);
        }

        if (getSunset().isEmpty()) {
            setSunset(DEFAULT_SUNSET_VALUE);
        }
        int[] arrSunrise = DateUtils.parseIntegers(getSunrise());
        // The first two integers parsed from each time string are written one byte each.
        buffer.put((byte) arrSunrise[0]);
        buffer.put((byte) arrSunrise[1]);
        int[] arrSunset = DateUtils.parseIntegers(getSunset());
        buffer.put((byte) arrSunset[0]);
        buffer.put((byte) arrSunset[1]);
        buffer.put((byte) timeOffset);

        if (dataList == null || TextUtils.isEmpty(getCityName())) {
            //正在同步
            buffer.put((byte) 0x01);
            // The count byte at offset 13 is 1, followed by one entry of STATUS_SYNCING's value
            // with zero temperature, air quality and AQI.
            buffer.put((byte) 0x86);
            buffer.put((byte) 0);
            buffer.put((byte) 0);
            buffer.putShort((short) 0);
            param.setData(buffer.array());
            return param;
        }

        buffer.put((byte) dataList.size());
        for (ForecastWeatherData data : dataList) {
            // An entry is skipped when its time is strictly earlier than one hour before now, in
            // epoch seconds. At now 10:30, a 09:29 entry is dropped and a 09:30 entry is kept.
            long now = System.currentTimeMillis() / 1000 - SECOND_OF_HOUR;
            long clockTime = data.getTime();
            if (now > clockTime) {
                continue;
            }
            try {
                // Parsing comes before any put, so a non-numeric id skips the whole entry without
                // leaving a partial record.
                byte weatherId = (byte) Integer.valueOf(data.getWeatherId()).intValue();
                buffer.put(weatherId);
            } catch (NumberFormatException e) {
                Logger.log(TAG, "天气id异常： (" + data.getWeatherId() + ")");
                continue;
            }


            buffer.put((byte) data.getTemperature());
            buffer.put((byte) data.getAirQuality());
            buffer.putShort(data.getAqi());
        }

        ((Buffer) buffer).flip();
        byte[] arr = new byte[buffer.limit()];
        buffer.get(arr);
        // 更改总数
        int totalCount = (arr.length - 14) / 5;
        // The count written before the loop is the full list size, so it is overwritten at offset
        // 13 with the entries actually written. With 3 entries and one skipped the limit is 24, so
        // (24 - 14) / 5 = 2.
        buffer.put(13, (byte) totalCount);
        param.setData(buffer.array());
        return param;
    }

    public boolean isInvalid() {
        if (dataList == null || dataList.size() == 0 || TextUtils.isEmpty(cityName)) {
            return true;
        }
        return false;
    }

    public YfBtParamWeather toYfBtParamWeather() {
        YfBtParamWeather param = new YfBtParamWeather();

        ForecastWeatherData data = null;
        // The loop stops at the first entry not older than an hour. If all are older, data ends as
        // the last entry; it stays null only for an empty list.
        for (ForecastWeatherData tmp : dataList) {
            long now = System.currentTimeMillis() / 1000 - SECOND_OF_HOUR;
            Logger.log(TAG, "systemTime = " + now + " timestamp = " + timestamp);
            data = tmp;
            if (now >= data.getTime()) {
                continue;
            } else {
                break;
            }
        }
        if (data == null) {
            //正在同步
            param.setWeatherId(STATUS_SYNCING);
            param.setTemperature(14);
            param.setAirQuality(02);
            param.setAqi((short) 24);
        } else {
            try {
                param.setWeatherId(Integer.valueOf(data.getWeatherId()).intValue());
            } catch (NumberFormatException e) {
                Logger.log(TAG, "天气id异常： (" + data.getWeatherId() + ")");
                // An unparseable id is sent as the same value as STATUS_SYNCING, while the rest of
                // the entry is kept.
                param.setWeatherId(0x86);
            }
            param.setTemperature(data.getTemperature());
            param.setAirQuality(data.getAirQuality());
            param.setAqi(data.getAqi());
        }

        param.setCityName(getCityName());
        param.setWind(getWind());
        param.setDescription("");

        return param;
    }


}
