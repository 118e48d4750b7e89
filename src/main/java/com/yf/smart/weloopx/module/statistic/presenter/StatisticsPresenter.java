/*
 * Runs StatisticsLoader as an Observable on an io thread and delivers each entity it emits on the
 * main thread, to showData or showStatistics depending on which load method was called. When the
 * loader completes, the copy ConfigLoader holds for the same type and dates is also shown, unless
 * it is the very object last shown. Every subscription lives in one CompositeDisposable that stop
 * disposes and start renews, so start must run again before loads made after a stop can take
 * effect.
 */
package com.yf.smart.weloopx.module.statistic.presenter;

import android.os.Handler;
import android.os.Looper;

import com.yf.lib.log.Logger;
import com.yf.lib.util.net.ApiException;
import com.yf.smart.weloopx.core.model.ConfigLoader;
import com.yf.smart.weloopx.core.model.entity.statistics.StatisticsEntity;
import com.yf.smart.weloopx.core.model.entity.statistics.StatisticsType;
import com.yf.smart.weloopx.module.statistic.loader.StatisticsLoader;

import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

/**
 * Loads a period's statistics through StatisticsLoader on an io thread (the cache, then the
 * server's answer once it is cached) and hands them to the view on the main thread.
 */
public class StatisticsPresenter {

    private static final String TAG = "StatisticsPresenter";
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    /**
     * An Rx Scheduler that runs its work by posting it to the main Handler.
     */
    private static final Scheduler MAIN_THREAD = Schedulers.from(MAIN::post);

    private final StatisticsView view;
    private CompositeDisposable disposables = new CompositeDisposable();

    public StatisticsPresenter(StatisticsView view) {
        this.view = view;
    }

    public void start() {
        // A disposed CompositeDisposable disposes anything added to it, so a fresh one is needed
        // after stop.
        if (disposables.isDisposed()) {
            disposables = new CompositeDisposable();
        }
    }

    public void stop() {
        disposables.dispose();
    }

    /** Drops the cached statistics, so the next load asks the server again. */
    public void refresh() {
        ConfigLoader.getInstance().refresh();
    }

    public void loadData(StatisticsType type, String start, String end) {
        load(type, start, end, false);
    }

    public void loadStatistics(StatisticsType type, String start, String end) {
        load(type, start, end, true);
    }

    private void load(final StatisticsType type, final String start, final String end, final boolean chart) {
        // A one-element array, so the lambdas can record the last entity shown.
        final StatisticsEntity[] shown = new StatisticsEntity[1];
        disposables.add(Observable.create(new StatisticsLoader(type, start, end))
                .subscribeOn(Schedulers.io())
                .observeOn(MAIN_THREAD)
                .subscribe(entity -> {
                    shown[0] = entity;
                    show(entity, chart);
                }, error -> {
                    Logger.debug(TAG, type + " " + start + " failed: " + error.getMessage());
                    if (chart) {
                        // Only chart loads report errors; an ApiException gives its own code, and
                        // any other error gives 1001.
                        view.showErrorCode(error instanceof ApiException ? ((ApiException) error).getCode() : 1001);
                    }
                }, () -> {
                    StatisticsEntity saved = ConfigLoader.getInstance().getStatistics(type, start, end);
                    // The identity check keeps the object already shown from being shown twice.
                    if (saved != null && saved != shown[0]) {
                        show(saved, chart);
                    }
                }));
    }

    private void show(StatisticsEntity entity, boolean chart) {
        if (chart) {
            view.showStatistics(entity);
        } else {
            view.showData(entity);
        }
    }
}
