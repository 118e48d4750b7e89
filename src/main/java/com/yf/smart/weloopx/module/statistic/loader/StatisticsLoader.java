/*
 * Supplies statistics for one type, date and key as an RxJava source: it first emits any cached
 * entity from ConfigLoader and then decides whether to fetch from the server. A fetch runs only
 * when nothing is cached or the cached entity is local and not effective. A successful fetch saves
 * the result through ConfigLoader and completes without emitting it. Guests, an empty date and no
 * network all end the stream with onComplete(), so subscribers see at most one item before the
 * stream ends.
 */
package com.yf.smart.weloopx.module.statistic.loader;

import android.text.TextUtils;

import com.yf.lib.network.NetworkUtils;
import com.yf.lib.util.net.ApiException;
import com.yf.smart.weloopx.app.WeLoopApplication;
import com.yf.smart.weloopx.core.model.ConfigLoader;
import com.yf.smart.weloopx.core.model.UserManager;
import com.yf.smart.weloopx.core.model.entity.statistics.StatisticsEntity;
import com.yf.smart.weloopx.core.model.entity.statistics.StatisticsType;
import com.yf.smart.weloopx.core.model.net.StatisticsApi;
import com.yf.smart.weloopx.core.model.net.http.ResponseCallback;
import com.yf.smart.weloopx.core.model.net.result.statistics.MotionStatisticsResult;
import com.yf.smart.weloopx.core.model.net.result.statistics.SleepScoreDetailResult;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

public class StatisticsLoader implements ObservableOnSubscribe<StatisticsEntity> {

    /**
     * Fixed at construction; the type chooses the motion or sleep request and supplies the level
     * sent to the server and to saveStatistics().
     */
    private StatisticsType type;
    private String date;
    private String key;

    public StatisticsLoader(StatisticsType type, String date, String key) {
        this.type = type;
        this.date = date;
        this.key = key;
    }

    @Override
    public void subscribe(final ObservableEmitter<StatisticsEntity> emitter) {
        // Guests and an empty date get an empty stream, and the cache is not read.
        if (UserManager.getInstance().isGuest() || TextUtils.isEmpty(date)) {
            emitter.onComplete();
            return;
        }

        StatisticsEntity localEntity = ConfigLoader.getInstance().getStatistics(type, date, key);
        try {
            if (localEntity != null) {
                emitter.onNext(localEntity);
            }

            // When offline, any cached entity has already been emitted, so the stream ends with
            // just that item.
            if (!NetworkUtils.isNetworkAvailable(WeLoopApplication.getAppContext())) {
                emitter.onComplete();
                return;
            }

            // A cached entity that is not local, or is local and still effective, is kept, and the
            // stream completes without a request.
            if (localEntity == null || (localEntity.isLocal() && !localEntity.isEffective())) {
                if (type.isMotion()) {
                    StatisticsApi.getMotionStatistics(UserManager.getInstance().getUserId(), date, 0, type.getLevel(),
                            new ResponseCallback<MotionStatisticsResult>() {
                                @Override
                                public void onSuccess(MotionStatisticsResult result) {
                                    ConfigLoader.getInstance().saveStatistics(date, key, type.getLevel(), result);
                                    emitter.onComplete();
                                }

                                @Override
                                public void onFailure(int code, String msg) {
                                    // Failures come out as an ApiException carrying the server's
                                    // code and message.
                                    emitter.onError(new ApiException(code, msg));
                                }
                            });
                } else {
                    StatisticsApi.getSleepScoreDetail(UserManager.getInstance().getUserId(), date, type.getLevel(), 0,
                            new ResponseCallback<SleepScoreDetailResult>() {
                                @Override
                                public void onSuccess(SleepScoreDetailResult result) {
                                    ConfigLoader.getInstance().saveStatistics(date, key, type.getLevel(), result);
                                    emitter.onComplete();
                                }

                                @Override
                                public void onFailure(int code, String msg) {
                                    emitter.onError(new ApiException(code, msg));
                                }
                            });
                }
            } else {
                emitter.onComplete();
            }
        } catch (final Throwable exp) {
            exp.printStackTrace();
            if (exp instanceof ApiException) {
                emitter.onError(exp);
            } else {
                emitter.onError(new ApiException(1001, exp.getLocalizedMessage()));
            }
        }
    }
}
