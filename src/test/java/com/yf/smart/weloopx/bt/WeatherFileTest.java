/*
 * Runs the app against a test server and a shadowed watch connection: a city change confirmed on
 * the tip screen must end with a weather file at index 80 on the watch, whose bytes the first test
 * reads back field by field. fetch posts straight to the 24-hour weather endpoint and blocks until
 * a callback fills a one-slot holder. It returns the parsed result, or null on a server failure,
 * which the second test relies on.
 */
package com.yf.smart.weloopx.bt;

import android.content.Intent;

import com.yf.smart.weloopx.AppHost;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.app.entry.CityChangeTipActivity;
import com.yf.smart.weloopx.core.model.CityManager;
import com.yf.smart.weloopx.core.model.net.HttpRequest;
import com.yf.smart.weloopx.core.model.net.http.JsonRequestCallback;
import com.yf.smart.weloopx.core.model.net.http.ResponseCallback;
import com.yf.smart.weloopx.core.model.net.http.ServerUrls;
import com.yf.smart.weloopx.core.model.net.result.ForecastWeatherResult;
import com.yf.standin.watch.ShadowWatchGatt;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.xutils.x;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.util.Arrays;

import static com.yf.smart.weloopx.AppHost.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The server's 24-hour forecast for a newly confirmed city goes to the watch as its weather file (index 80). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowWatchGatt.class)
public class WeatherFileTest {

    @Rule
    public final AppHost.WatchRig rig = new AppHost.WatchRig();


    private ForecastWeatherResult fetch(String city) throws InterruptedException {
        // One-slot array so the anonymous callback can hand a value back; it ends up holding
        // either the parsed result or the boxed failure code.
        Object[] answer = new Object[1];
        HttpRequest request = HttpRequest.create(ServerUrls.getWeather24Url());
        request.addBodyParameter("city", city);
        x.http().post(request, new JsonRequestCallback<>(ForecastWeatherResult.class, new ResponseCallback<ForecastWeatherResult>() {
            @Override
            public void onSuccess(ForecastWeatherResult result) {
                answer[0] = result;
            }

            @Override
            public void onFailure(int code, String message) {
                // Storing the code makes the slot non-null, so a failure also ends the wait below
                // instead of running out the 10000 ms timeout.
                answer[0] = code;
            }
        }));
        assertTrue(waitFor(() -> answer[0] != null, 10000));
        // On failure the slot holds an Integer, which this instanceof check turns into null.
        return answer[0] instanceof ForecastWeatherResult ? (ForecastWeatherResult) answer[0] : null;
    }

    @Test
    public void aConfirmedCityChangeSendsTheNewCitysForecastToTheWatch() throws Exception {
        long now = System.currentTimeMillis() / 1000;
        rig.server.setCityWeather("深圳", "06:10", "18:45", "3");
        // This hour lies two hours in the past; the reads below find the now+1800 hour as the
        // first record, so past hours do not reach the file.
        rig.server.putForecastHour("深圳", now - 7200, 1, 20, 1, 30);
        rig.server.putForecastHour("深圳", now + 1800, 2, 24, 2, 55);
        rig.server.putForecastHour("深圳", now + 5400, 7, 22, 3, 140);
        CityManager.getInstance().setLocationCity("深圳");
        Intent tip = new Intent(AppHost.app(), CityChangeTipActivity.class).putExtra("city_name", "深圳");
        // Clicking the sure button confirms the change, which is what leads to the forecast
        // download and the file transfer awaited below.
        Robolectric.buildActivity(CityChangeTipActivity.class, tip).setup().get().findViewById(R.id.rv_tv_sure).performClick();
        assertTrue(waitFor(() -> rig.watch.getFile(80) != null, 20000));

        // Little-endian order makes the two-byte fields below read low byte first.
        ByteBuffer in = ByteBuffer.wrap(rig.watch.getFile(80)).order(ByteOrder.LITTLE_ENDIAN);
        byte[] name = new byte[8];
        in.get(name);
        // The name field is 8 bytes: the GB2312 encoding of the city, padded with zeros by
        // Arrays.copyOf.
        assertArrayEquals(Arrays.copyOf("深圳".getBytes(Charset.forName("gb2312")), 8), name);
        // 6,10 and 18,45 are the hour and minute of the sunrise and sunset given to
        // setCityWeather.
        assertArrayEquals(new byte[]{6, 10, 18, 45, 0, 2}, new byte[]{in.get(), in.get(), in.get(), in.get(), in.get(), in.get()});
        // Each hour record is three single bytes followed by a two-byte value, here 2, 24, 2 then
        // 55 from the now+1800 hour, then 7, 22, 3 and 140 from the now+5400 hour.
        assertArrayEquals(new byte[]{2, 24, 2}, new byte[]{in.get(), in.get(), in.get()});
        assertEquals(55, in.getShort());
        assertArrayEquals(new byte[]{7, 22, 3}, new byte[]{in.get(), in.get(), in.get()});
        assertEquals(140, in.getShort());
        // The fetched result's weather id equals 2, the first value given to that same upcoming
        // hour.
        assertEquals(2, fetch("深圳").toYfBtParamWeather().getWeatherId());
    }

    @Test
    public void aCityWithoutForecastGetsTheServersError() throws Exception {
        assertEquals(null, fetch("Nowhere"));
    }
}
