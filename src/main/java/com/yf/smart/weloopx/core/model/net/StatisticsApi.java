/*
 * Sends the two statistics queries as form POSTs through xUtils. Each public method only picks the
 * server address and the result class, then hands everything to post. post fills the same four
 * body fields and passes the call to a JsonRequestCallback built from the result class and the
 * caller's ResponseCallback. The answer reaches the caller through that callback, never as a
 * return value.
 */
package com.yf.smart.weloopx.core.model.net;

import android.net.Uri;

import com.yf.smart.weloopx.core.model.net.http.JsonRequestCallback;
import com.yf.smart.weloopx.core.model.net.http.ResponseCallback;
import com.yf.smart.weloopx.core.model.net.http.ServerUrls;
import com.yf.smart.weloopx.core.model.net.result.ServerResult;
import com.yf.smart.weloopx.core.model.net.result.statistics.MotionStatisticsResult;
import com.yf.smart.weloopx.core.model.net.result.statistics.SleepScoreDetailResult;

import org.xutils.x;

/**
 * The server's statistics calls: motion and sleep of the period that starts at date.
 */
public class StatisticsApi {

    public static void getMotionStatistics(String userId, String date, int type, int dateLevel,
                                           ResponseCallback<MotionStatisticsResult> callback) {
        post(ServerUrls.getMotionStatisticsUrl(), userId, date, type, dateLevel, MotionStatisticsResult.class, callback);
    }

    /**
     * dateLevel comes before type in this signature but after it in post, so the call reorders
     * them; passing them positionally here in post's order would swap the two fields.
     */
    public static void getSleepScoreDetail(String userId, String date, int dateLevel, int type,
                                           ResponseCallback<SleepScoreDetailResult> callback) {
        post(ServerUrls.getSleepScoreDetailUrl(), userId, date, type, dateLevel, SleepScoreDetailResult.class, callback);
    }

    private static <T extends ServerResult> void post(Uri.Builder url, String userId, String date, int type,
                                                      int dateLevel, Class<T> resultClass,
                                                      ResponseCallback<T> callback) {
        HttpRequest request = HttpRequest.create(url);
        request.addBodyParameter("userId", userId);
        request.addBodyParameter("happenDate", date);
        request.addBodyParameter("dateLevel", String.valueOf(dateLevel));
        request.addBodyParameter("type", String.valueOf(type));
        x.http().post(request, new JsonRequestCallback<>(resultClass, callback));
    }
}
