/*
 * Builds chart data for one day's heart-rate samples. load reads the samples from the settings
 * model and drops any whose value is not positive. It sorts the rest by timestamp, turns each into
 * an x value (fractional hour of day) and a y value (rate), and collects max, min and average. The
 * result goes to the view in one HeartRateData. When no valid sample remains, the view is not
 * called at all and keeps whatever it showed before.
 */
package com.yf.smart.weloopx.module.goal.presenter;

import com.yf.lib.sport.entities.daily.HeartRateEntity;
import com.yf.smart.weloopx.core.model.AppSettingsModel;
import com.yf.smart.weloopx.module.base.net.NetworkBase;
import com.yf.smart.weloopx.module.goal.entity.HeartRateData;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class HeartRatePresenter extends NetworkBase {
    HeartRateView view;
    String happenDate;

    public HeartRatePresenter(HeartRateView view, String happenDate) {
        this.view = view;
        this.happenDate = happenDate;
    }

    public void load() {
        List<HeartRateEntity> heartRates = AppSettingsModel.getInstance().getHeartRates(happenDate);
        // remove invalid data
        heartRates = filterValid(heartRates);
        if (heartRates != null && heartRates.size() > 0) {

            // sort with time
            Collections.sort(heartRates, new Comparator() {
                @Override
                public int compare(Object o1, Object o2) {

                    HeartRateEntity entity1 = (HeartRateEntity) o1;
                    HeartRateEntity entity2 = (HeartRateEntity) o2;

                    if (entity1.getHappenDate() > entity2.getHappenDate()) {
                        return 1;
                    }

                    if (entity1.getHappenDate() == entity2.getHappenDate()) {
                        return 0;
                    }

                    return -1;
                }
            });
            Calendar calendar = Calendar.getInstance();
            float[] xValues = new float[heartRates.size()];
            float[] yValues = new float[heartRates.size()];

            // Max and min start from the first sorted sample; the list is known to be non-empty
            // here.
            int max = heartRates.get(0).getTimes();
            int min = max;
            int average = 0;

            for(int i=0; i < heartRates.size(); i++) {
                HeartRateEntity heartRateEntity = heartRates.get(i);
                // happenDate is in seconds, so it is scaled to milliseconds. Hour and minute come
                // out in the device's default time zone.
                calendar.setTimeInMillis(heartRateEntity.getHappenDate() * 1000L);

                int minute = calendar.get(Calendar.MINUTE);
                int hour = calendar.get(Calendar.HOUR_OF_DAY);

                // The minute becomes a fraction of an hour, e.g. 14:30 gives 14 + 30/60 = 14.5.
                xValues[i] = (float) (hour + (minute * 1.0 / 60));
                yValues[i] = heartRateEntity.getTimes();


                // Accumulates an int sum; the later integer division truncates, e.g. samples 70
                // and 71 give 141 / 2 = 70.
                average += heartRateEntity.getTimes();

                if(max < heartRateEntity.getTimes()) {
                    max = heartRateEntity.getTimes();
                }

                if(min > heartRateEntity.getTimes()) {
                    min = heartRateEntity.getTimes();
                }
            }

            HeartRateData heartRateData = new HeartRateData();
            heartRateData.setHeartRates(heartRates);
            heartRateData.setXValues(xValues);
            heartRateData.setYValues(yValues);
            heartRateData.setMax(max);
            heartRateData.setMin(min);
            heartRateData.setAverage(average / heartRates.size());

            view.showData(heartRateData);
        }
    }

    /**
     * Returns a new list that is never null: empty for null input, otherwise only the entries with
     * getTimes() > 0, in their original order.
     */
    private List<HeartRateEntity> filterValid(List<HeartRateEntity> heartRates) {

        List<HeartRateEntity> newHeartRates = new ArrayList<>();
        if (heartRates == null) {
            return newHeartRates;
        }
        for(HeartRateEntity rate : heartRates) {
            if(rate.getTimes() > 0) {
                newHeartRates.add(rate);
            }
        }

        return newHeartRates;
    }
}
