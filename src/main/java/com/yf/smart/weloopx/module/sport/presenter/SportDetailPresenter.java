/*
 * Builds the detail screen's data for one activity on a worker thread and hands it to the view on
 * the main thread. It also turns chart pages into JPEG files that are saved or shared. loadData
 * runs buildRecord, which looks the activity up in SportDataStore and fills a SportRecord with
 * speed, altitude, pace, heart-rate, cadence and range curves made by curve and samples. The view
 * field is the shared state: destroy clears it and each result path checks it first, so results
 * that arrive later are dropped. Saving and sharing run on the calling thread: withTitle stacks
 * each page under a capture of the title bar, writeJpeg writes it, and the result code goes to the
 * view when the view also implements ShareCallback.
 */
package com.yf.smart.weloopx.module.sport.presenter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.yf.lib.log.Logger;
import com.yf.lib.sport.algorithms.dataparser.SportDataParser;
import com.yf.lib.sport.entities.GpsItemEntity;
import com.yf.lib.sport.entities.daily.ActivityEntity;
import com.yf.lib.sport.entities.daily.FrequencyEntity;
import com.yf.lib.sport.entities.sport.PaceCircleEntity;
import com.yf.lib.sport.entities.sport.SportDataEntity;
import com.yf.lib.sport.entities.ui.TimeChartViewEntity;
import com.yf.smart.weloopx.module.base.helper.ShareHelper;
import com.yf.smart.weloopx.module.sport.activity.ChartHelper;
import com.yf.smart.weloopx.module.sport.activity.SportDetailView;
import com.yf.smart.weloopx.module.sport.entity.SportRecord;
import com.yf.smart.weloopx.module.sport.model.SportDataStore;
import com.yf.smart.weloopx.util.ViewBitmapUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Loads one sport record's samples from the synced records and turns them into the detail
 * screen's curves; saves and shares its pages as JPEG files.
 */
public class SportDetailPresenter {

    private static final String TAG = "SportDetailPresenter";
    /**
     * Codes passed to the view: ERROR_NO_RECORD only when there is no activity to load, since
     * buildRecord itself never returns null, and ERROR_IO when a JPEG could not be written.
     */
    public static final int ERROR_NO_RECORD = 1;
    public static final int ERROR_IO = 2;

    private final Context context;
    private final ActivityEntity activityEntity;
    /**
     * Bound to the main looper, so results posted from the worker thread reach the view on the UI
     * thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Not final, because destroy sets it to null to cut off later results.
     */
    private SportDetailView view;

    public SportDetailPresenter(Context context, SportDetailView view, ActivityEntity activityEntity) {
        this.context = context;
        this.view = view;
        this.activityEntity = activityEntity;
    }

    public void loadData() {
        new Thread(() -> {
            // buildRecord does store reads and array work, so it runs here off the main thread; a
            // missing activity yields a null record.
            final SportRecord record = activityEntity == null ? null : buildRecord(activityEntity);
            handler.post(() -> {
                // The screen may have been destroyed while the worker was running.
                if (view == null) {
                    return;
                }
                if (record == null) {
                    view.hideProgress();
                    view.showError2(ERROR_NO_RECORD);
                } else {
                    view.setSportEntity(record);
                }
            });
        }, TAG).start();
    }

    /**
     * Call this when the screen goes away; a load still running then finishes but shows nothing.
     */
    public void destroy() {
        view = null;
    }

    /** The record with its curves; a record the watch has not synced keeps the summary alone. */
    public static SportRecord buildRecord(ActivityEntity activity) {
        // The lookup is by uuid and start time. When it finds something, the stored ActivityEntity
        // replaces the one passed in, so every field read below comes from the synced copy.
        SportDataEntity data = SportDataStore.getInstance().find(activity.getUuid(), activity.getStartTimestampInSecond());
        SportRecord record = new SportRecord();
        record.setActivityEntity(data != null ? data.getActivityEntity() : activity);
        if (data == null) {
            Logger.debug(TAG, "no samples for " + activity.getUuid());
            return record;
        }
        // a is whichever activity was kept above, and its mode decides which curves are built
        // below.
        ActivityEntity a = record.getActivity();
        int mode = a.getMode();
        // Pause items come from the activity's start and end times and the pauses SportDataStore
        // reads from the samples.
        record.setPauseItems(ChartHelper.buildPauseItems(a.getStartTimestampInSecond(), a.getEndTimestampInSecond(),
                SportDataStore.getPauses(data)));
        List<GpsItemEntity> gps = data.getGpsItemEntities();
        record.setGpsItems(gps);
        // All three GPS curves share one x axis of sample timestamps in seconds; with no GPS
        // points, no speed, altitude or pace curve is set.
        if (!gps.isEmpty()) {
            long[] x = new long[gps.size()];
            float[] speed = new float[gps.size()];
            float[] altitude = new float[gps.size()];
            for (int i = 0; i < x.length; i++) {
                x[i] = gps.get(i).getTimestampInSecond();
                speed[i] = gps.get(i).getSpeedInMeterPerSecond();
                altitude[i] = (float) gps.get(i).getAltitudeInMeter();
            }
            TimeChartViewEntity speedCurve = curve(x, speed);
            // Distance over sport duration replaces the plain sample mean that curve set; the
            // check keeps a zero duration from dividing.
            if (a.getSportDurationInSecond() > 0) {
                speedCurve.setAverage(a.getDistanceInMeter() / a.getSportDurationInSecond());
            }
            record.setSpeedCurve(speedCurve);
            record.setAltitudeCurve(curve(x, altitude));
            if (mode == 10) {
                float[] pace = new float[speed.length];
                for (int i = 0; i < pace.length; i++) {
                    // Pace is seconds per 100 m: a speed of 2 m/s gives 100 / 2 = 50, and a speed
                    // of 0 gives 0 instead of a division by zero.
                    pace[i] = speed[i] > 0 ? 100f / speed[i] : 0;
                }
                record.setPaceTrendCurve(curve(x, pace));
            }
        }
        // samples returns null when there is no positive reading, so the heart-rate chart and
        // cadence curve may be left null.
        record.setHeartRateChart(samples(data.getDynamicHeartRateEntities()));
        // The cadence source follows the mode: step frequencies for 4 and 8, bicycle frequencies
        // for 9, stroke frequencies for 10; any other mode gets no cadence curve.
        if (mode == 4 || mode == 8) {
            record.setCadenceCurve(samples(data.getStepFrequencyEntities()));
        } else if (mode == 9) {
            record.setCadenceCurve(samples(data.getBicycleFrequencyEntities()));
        } else if (mode == 10) {
            record.setCadenceCurve(samples(data.getStrokeFrequencyEntities()));
        }
        List<PaceCircleEntity> circles = SportDataParser.parsePaceSpeedFromLocal(a);
        // The list is never null after this line, so the isEmpty check below and callers can use
        // it directly.
        record.setPaceCircles(circles == null ? new ArrayList<PaceCircleEntity>() : circles);
        // The range chart's x is the circle's index, not a time: three circles give x = 0, 1, 2,
        // with their pace speeds as y.
        if ((mode == 4 || mode == 8) && !record.getPaceCircles().isEmpty()) {
            long[] x = new long[record.getPaceCircles().size()];
            float[] y = new float[x.length];
            for (int i = 0; i < x.length; i++) {
                x[i] = i;
                y[i] = record.getPaceCircles().get(i).getPaceSpeed();
            }
            record.setRangeChart(curve(x, y));
        }
        if (data.getSwimLapEntities() != null) {
            record.setLapSpeeds(data.getSwimLapEntities());
        }
        return record;
    }

    /**
     * Sets x and y as given and takes the average as the plain mean of y, or 0 for an empty array;
     * for example, y = {2, 4, 0} gives 2.
     */
    private static TimeChartViewEntity curve(long[] x, float[] y) {
        TimeChartViewEntity curve = new TimeChartViewEntity();
        curve.setxData(x);
        curve.setyData(y);
        float sum = 0;
        for (float v : y) {
            sum += v;
        }
        curve.setAverage(y.length == 0 ? 0 : sum / y.length);
        return curve;
    }

    /**
     * Flattens frequency segments into one curve of positive readings. It returns null when the
     * list is null, is empty, or holds no positive reading.
     */
    private static TimeChartViewEntity samples(List<FrequencyEntity> segments) {
        if (segments == null || segments.isEmpty()) {
            return null;
        }
        List<long[]> points = new ArrayList<>();
        for (FrequencyEntity f : segments) {
            // A segment whose rates are null contributes nothing.
            for (int i = 0; f.getRates() != null && i < f.getValueCount(); i++) {
                if (f.getValue(i, FrequencyEntity.DATA_TYPE_SPM) > 0) { // 0: no reading, or the last record's fill
                    // Each reading's time is the segment start plus its index times the interval:
                    // a start of 1000 s, an interval of 5 s and index 3 give 1015.
                    points.add(new long[]{f.getTimestampInSecond() + (long) i * f.getIntervalInSecond(),
                            f.getValue(i, FrequencyEntity.DATA_TYPE_SPM)});
                }
            }
        }
        if (points.isEmpty()) {
            return null;
        }
        long[] x = new long[points.size()];
        float[] y = new float[points.size()];
        for (int i = 0; i < x.length; i++) {
            x[i] = points.get(i)[0];
            y[i] = points.get(i)[1];
        }
        return curve(x, y);
    }

    /** Writes each page, under the title bar, as a JPEG named by its key; 0 when all were written. */
    public void savePictures(View titleBar, Map<String, Bitmap> pages) {
        // Stays 0 unless a page fails; one failure makes the whole result ERROR_IO, while the
        // other pages are still written.
        int result = 0;
        // The title bar is captured once and reused for every page; a null or unsized bar gives
        // null, and the pages are then written without it.
        Bitmap title = titleBar == null ? null : ViewBitmapUtils.captureView(titleBar);
        for (Map.Entry<String, Bitmap> page : pages.entrySet()) {
            if (writeJpeg(page.getKey(), withTitle(title, page.getValue())) == null) {
                result = ERROR_IO;
            }
        }
        Logger.debug(TAG, "savePictures, count = " + pages.size() + ", result = " + result);
        // instanceof is false for null, so nothing is reported after destroy.
        if (view instanceof ShareCallback) {
            ((ShareCallback) view).onDownAllResponse(result);
        }
    }

    public void shareToWechat(View titleBar, Bitmap page, String fileName) {
        int result = share(titleBar, page, fileName, false);
        if (view instanceof ShareCallback) {
            ((ShareCallback) view).onShareWechatResponse(result);
        }
    }

    public void shareToWechatFriend(View titleBar, Bitmap page, String fileName) {
        int result = share(titleBar, page, fileName, true);
        if (view instanceof ShareCallback) {
            ((ShareCallback) view).onShareWechatFriendResponse(result);
        }
    }

    /**
     * toTimeline goes straight to ShareHelper: of the two share methods above, the first passes
     * false and the second passes true.
     */
    private int share(View titleBar, Bitmap page, String fileName, boolean toTimeline) {
        Bitmap title = titleBar == null ? null : ViewBitmapUtils.captureView(titleBar);
        File file = writeJpeg(fileName, withTitle(title, page));
        if (file == null) {
            return ERROR_IO;
        }
        // Returns 0 on success; when ShareHelper reports false, the result is ShareHelper's own
        // error constant.
        return ShareHelper.shareImage(context, file, toTimeline) ? 0 : ShareHelper.ERROR_NO_WECHAT;
    }

    private static Bitmap withTitle(Bitmap title, Bitmap page) {
        // With no title the page is returned as it is; a null page stays null, and writeJpeg turns
        // that into a failure.
        if (title == null || page == null) {
            return page;
        }
        // The result is as wide as the wider bitmap and as tall as both stacked: a 1080x150 title
        // over a 1000x1800 page gives 1080x1950, with the page drawn at y = 150.
        Bitmap out = Bitmap.createBitmap(Math.max(title.getWidth(), page.getWidth()),
                title.getHeight() + page.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        // White fills the strip beside the narrower bitmap, which would otherwise stay
        // transparent.
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(title, 0, 0, null);
        canvas.drawBitmap(page, 0, title.getHeight(), null);
        return out;
    }

    private File writeJpeg(String name, Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        // Files go to the shared public Pictures directory, which is created when missing; if it
        // cannot be created, nothing is written.
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        // An existing file with the same name is overwritten.
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // JPEG at quality 90; try-with-resources closes the stream on every path.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            return file;
        } catch (IOException e) {
            Logger.exception(TAG, e);
            return null;
        }
    }
}
