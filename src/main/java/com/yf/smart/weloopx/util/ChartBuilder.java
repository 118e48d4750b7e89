/*
 * Static helpers that turn sport data into display strings and into ChartData objects for speed,
 * pace, pace trend, cadence, heart rate, lap, altitude and per-lap pace charts. Most chart
 * builders follow one path: they compute four y-axis ticks from the curve's minimum and maximum,
 * and clamp or convert the samples. They then widen the x range around the sport duration and
 * optionally replace the arrays with the results of Curve.a when AppConfig's smoothing flag is on.
 * Finally they convert the arrays to point lists through ChartHelper, fill the ChartData and add
 * pause marks. The class holds no state, so the methods can be called in any order.
 */
package com.yf.smart.weloopx.util;

import android.graphics.PointF;

import com.yf.jni.Curve;
import com.yf.lib.sport.entities.daily.ActivityEntity;
import com.yf.lib.sport.entities.daily.LapSpeedEntity;
import com.yf.lib.sport.entities.sport.PaceCircleEntity;
import com.yf.lib.crypto.DateUtils;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.core.model.AppConfig;
import com.yf.smart.weloopx.core.unit.UnitConverter;
import com.yf.smart.weloopx.module.sport.activity.ChartHelper;
import com.yf.smart.weloopx.module.sport.activity.ChartHelper.PauseItem;
import com.yf.smart.weloopx.module.sport.chart.ChartAxisBuilder;
import com.yf.smart.weloopx.module.sport.entity.AnaerobicHeartRateGroupEntity;
import com.yf.smart.weloopx.module.sport.entity.ChartData;
import com.yf.smart.weloopx.module.sport.entity.SportRecord;
import com.yf.smart.weloopx.module.sport.widget.ChartAxisData;

import java.util.List;

/**
 * 图表数据组装
 */

public class ChartBuilder {


    public static String formatInt(int i) {
        return i + "";
    }

    /**
     * With isSpeed true, distance × 3.6 / time is printed with one decimal. For example, 5000 m in
     * 1500 s gives "12.0". Otherwise the average speed becomes whole seconds per km and is printed
     * as a pace: 5000 / 1500 ≈ 3.33, then 1000 / 3.33 = 300, which prints as 5'00". A zero time
     * yields "0.0" or 0'00" instead of a division.
     */
    public static String formatSpeedOrPace(boolean isSpeed, float distance, float time) {
        if (isSpeed) {
            return String.format("%.1f", time != 0 ? distance * 3.6f / time : 0f);
        } else {
            int paceSpeed = (int) ChartBuilder.speedToPaceSeconds(
                    time != 0 ? distance / time : 0f);
            return formatPace(paceSpeed);
        }
    }

    public static String formatByMode(int mode, float distance, float time) {
        // 模式10按每100米计算配速
        if (mode == 10) {
            // Seconds per 100 m is time divided by the number of 100 m units. For example, 480 s
            // over 400 m is 480 / 4 = 120, which prints as 2'00".
            return formatPace(time != 0 ? (int) (time / (distance / 100f)) : 0);
        }
        // Every mode other than 10 uses formatSpeedOrPace. Mode 9 gives a km/h figure and every
        // other mode gives a per-km pace.
        return formatSpeedOrPace(mode == 9, distance, time);
    }

    /**
     * Only mode 9 returns true, and a null activity returns false. buildSpeedOrPaceChart,
     * buildPaceChart and paceRangeLabels branch on this result.
     */
    public static boolean isIndoorMode(ActivityEntity activityEntity) {
        if (activityEntity == null) {
            return false;
        }
        if (activityEntity.getMode() == 9) {
            return true;
        }
        return false;
    }

    public static boolean isOutdoorMode(ActivityEntity activityEntity) {
        if (activityEntity == null) {
            return false;
        }
        if (activityEntity.getMode() == 10) {
            return true;
        }
        return false;
    }

    public static boolean isCyclingMode(ActivityEntity activityEntity) {
        // Modes 4 and 8 both count, and a null activity is false.
        return activityEntity != null && (activityEntity.getMode() == 4 || activityEntity.getMode() == 8);
    }

    public static boolean isClimbMode(ActivityEntity activityEntity) {
        return activityEntity != null && activityEntity.getMode() == 12;
    }


    public static String floatToIntText(float f) {
        // The cast truncates toward zero, so 3.9 gives "3" and -3.9 gives "-3".
        return (int) f + "";
    }

    public static String floatToIntString(float f) {
        return (int) f + "";
    }

    public static String metersToKmText(int meters) {
        // meters / 1000 is integer division and is evaluated before Math.round, so 2500 gives "2"
        // and 999 gives "0".
        return Math.round(meters / 1000) + "";
    }

    public static String intToText(int i) {
        return String.valueOf(i);
    }

    /**
     * 格式化配速
     *
     * @param secondsPerKm int
     * @return string like 5'20"
     */
    public static String formatPace(int secondsPerKm) {
        // Minutes are the whole quotient and seconds are zero-padded to two digits. For example,
        // 320 gives 5'20", 65 gives 1'05" and 300 gives 5'00". Minutes are not capped, so 3700
        // gives 61'40".
        int second = secondsPerKm % 60;
        if (second == 0) {
            return secondsPerKm / 60 + "'" + "00" + "\"";
        } else if (second < 10) {
            return secondsPerKm / 60 + "'" + "0" + second + "\"";
        } else {
            return secondsPerKm / 60 + "'" + second + "\"";
        }
    }

    public static String formatMinSec(int sec) {
        int second = sec % 60;
        // Minutes wrap at 60 and hours are dropped. For example, 3725 s gives minute 62 % 60 = 2
        // and second 5, which prints as "02:05".
        int minute = (sec / 60) % 60;
        String minuteStr = "";
        if (minute >= 10) {
            minuteStr += minute;
        } else {
            minuteStr += "0" + minute;
        }
        minuteStr += ":";
        if (second >= 10) {
            minuteStr += second;
        } else {
            minuteStr += "0" + second;
        }
        return minuteStr;
    }

    public static String formatHms(long sec) {
        long second = sec % 60;
        long minute = (sec / 60) % 60;
        // Hours are not wrapped. Each field is zero-padded to at least two digits, so 3725 gives
        // "01:02:05" and 360000 gives "100:00:00".
        long hour = sec / 3600;
        String result = "";
        if (hour >= 10) {
            result += hour;
        } else {
            result += "0" + hour;
        }
        result += ":";
        if (minute >= 10) {
            result += minute;
        } else {
            result += "0" + minute;
        }
        result += ":";
        if (second >= 10) {
            result += second;
        } else {
            result += "0" + second;
        }
        return result;
    }

    public static String formatDuration(int durationInSecond) {
        // Leftover seconds are discarded. For example, 3725 gives 62 minutes, which is 1 h and 2
        // m, so "1h2m". 3600 gives "1h" and 59 gives "0m".
        int minute = durationInSecond / 60;
        int hour = minute / 60;
        int min = minute % 60;
        if (hour > 0) {
            if (min > 0) {
                return String.format("%1$dh%2$dm", hour, min);
            } else {
                return String.format("%1$dh", hour);
            }
        } else {
            return String.format("%1$dm", min);
        }
    }

    /**
     * 格式化时间戳为HH:mm格式
     *
     * @param timeInMills 时间戳，例如 1494587575000
     * @return HH:mm格式时间
     */
    public static String formatClockTime(long timeInMills) {
        return DateUtils.formatTime("HH:mm", timeInMills);
    }

    /** HH:mm of a timestamp in seconds. */
    public static String formatTime(long timeInSeconds) {
        return formatClockTime(timeInSeconds * 1000L);
    }

    /**
     * 创建速度、配速图表
     *
     * @param sportRecord 图表数据
     * @return 速度图表, 最佳配速等数据。配速值为空时，使用“--”
     */
    public static ChartData buildSpeedChart(SportRecord sportRecord) {

        //速度值单位转换
        float maxSpeedKmPh = (float) (sportRecord.getSpeedCurve().getMax() * 3.6);
        float minSpeedKmPh = (float) (sportRecord.getSpeedCurve().getMin() * 3.6);
        // Uses the activity's distance and duration rather than the curve samples, so this average
        // can differ from the curve's own values.
        String averageSpeed = formatSpeedOrPace(true, sportRecord.getActivity().getDistanceInMeter(), sportRecord.getActivity().getSportDurationInSecond()) + "km/h";
        int defYValuesSize = 4;
        // Element 0 is the best lap figure from paceRangeLabels. The array is null when there are
        // no pace circles or the distance is under 2000 m, and then "--" is shown.
        String[] pace = paceRangeLabels(sportRecord);
        String pace300 = pace == null ? "--" : pace[0];
        // Rounding the maximum up and the minimum down keeps the whole curve between the outer
        // ticks. The difference is scaled by 1000 so the tick step can be found with integer
        // arithmetic.
        int max = (int) Math.ceil(maxSpeedKmPh);
        int min = (int) Math.floor(minSpeedKmPh);
        int diff = max * 1000 - min * 1000;
        float yInterval;
        // Three gaps are used to span four ticks. Each 1500 units of the scaled difference adds
        // 0.5 km/h to the step. For example, a max of 12.3 and a min of 4.7 become 13 and 4, so
        // diff = 9000 and d = 6 with no remainder.
        int d = diff / 1500;
        int mod = diff % 1500;
        if (mod > 0) {
            // When there is a remainder, the step is rounded up to the next half km/h. For
            // example, a max of 10 and a min of 8 give diff 2000, d = 1 and mod 500, so the step
            // is 1.0 and the ticks are 8, 9, 10 and 11.
            yInterval = (float) ((d + 1) * 500.0 / 1000.0);
        } else {
            // This is integer arithmetic before the float conversion. With d = 6 it gives 3000 /
            // 1000 = 3, so the ticks are 4, 7, 10 and 13.
            yInterval = (d * 500 / 1000);
        }
        float[] yValues = new float[defYValuesSize];
        String[] xValues = new String[defYValuesSize];
        for (int i = 0; i < yValues.length; i++) {
            yValues[i] = min + i * yInterval;
            // Whole tick values print without a decimal, such as "7". Fractional ones use
            // String.valueOf, such as "7.5".
            xValues[i] = Math.round(yValues[i]) - yValues[i] == 0 ?
                    (long) yValues[i] + "" : String.valueOf(yValues[i]);
        }
        // The samples get the same 3.6 factor as the maximum and minimum, so they share the tick
        // units.
        float[] data = new float[sportRecord.getSpeedCurve().getyData().length];
        for (int i = 0; i < sportRecord.getSpeedCurve().getyData().length; i++) {
            data[i] = (float) (sportRecord.getSpeedCurve().getyData()[i] * 3.6);
        }

        float yMin;
        boolean adjustYMin;
        // Both branches give the same lower bound of 0.7 steps below the first tick. Only the
        // adjustYMin flag differs: it is false when the axis starts at zero.
        if (min == 0) {
            yMin = (float) (yValues[0] - 0.7 * yInterval);
            adjustYMin = false;
        } else {
            yMin = (float) (yValues[0] - 0.7 * yInterval);
            adjustYMin = true;
        }
        // The upper bound leaves half a step of headroom above the top tick.
        float yMax = yValues[yValues.length - 1] + yInterval / 2;
        ChartAxisData cpd = ChartHelper.buildAxisData(sportRecord, sportRecord.getSpeedCurve().getxData());
        int totalSeconds = sportRecord.getActivity().getSportDurationInSecond();
        // totalSeconds / 8 and totalSeconds / 20 are integer divisions. For example, 1600 s gives
        // xMin = -200 and xMax = 1680, which leaves room left of zero and a small margin on the
        // right.
        float xMin = 0 - (float) (totalSeconds / 8);
        float xMax = totalSeconds + (float) (totalSeconds / 20);
        // The x and y arrays are both replaced so that they stay paired index by index before the
        // point lists are built from them.
        if (AppConfig.getInstance().isCurveSmoothEnabled()) {
            cpd.xData = Curve.a(0, cpd.xData);
            data = Curve.a(0, data);
        }
        // The points are built after any replacement, so they reflect the arrays actually stored
        // on the chart.
        List<PointF> chartPoints = ChartHelper.toPoints(cpd.rangeStart, cpd.rangeEnd, cpd.xData);
        List<PointF> dataPoints = ChartHelper.toPoints(cpd.rangeStart, cpd.rangeEnd, data);

        ChartData chartData = new ChartAxisBuilder().buildChartData(totalSeconds);
        chartData.setXRange(new float[]{0.0f, xMax});
        chartData.setYTickTexts(xValues);
        chartData.setYTickValues(yValues);
        chartData.setXMin(xMin);
        chartData.setXMax(xMax);
        chartData.setYStart(yMin);
        chartData.setYEnd(yMax);
        chartData.setXData(cpd.xData);
        chartData.setYData(data);
        chartData.setChartPoints(chartPoints);
        chartData.setDataPoints(dataPoints);
        chartData.setAdjustYMin(adjustYMin);
        chartData.setPrimaryText(averageSpeed);
        chartData.setSecondaryText(pace300);
        // Offset 0 because this x axis is in seconds, matching the pause resume times.
        applyPauseMarks(0, sportRecord.getPauseItems(), chartData);
        return chartData;
    }

    /**
     * 创建配速图表
     *
     * @param sportRecord 图表数据
     * @return 配速图表, 最佳配速等数据
     */
    public static ChartData buildPaceChart(SportRecord sportRecord, float textLen) {

        // Converting the curve's maximum speed gives the smallest seconds per km, which is the
        // fastest end of the axis. Converting the minimum speed gives the slowest end.
        int maxSpeedSecondsPerKm = (int) UnitConverter.speedToPace(sportRecord.getSpeedCurve().getMax());
        int minSpeedSecondsPerKm = (int) UnitConverter.speedToPace(sportRecord.getSpeedCurve().getMin());

        String avePaceStr = formatSpeedOrPace(isIndoorMode(sportRecord.getActivity()),
                sportRecord.getActivity().getDistanceInMeter(),
                sportRecord.getActivity().getSportDurationInSecond());
        String bestPaceStr = "--";
        String[] bestPaceArrays = paceRangeLabels(sportRecord);
        if (bestPaceArrays != null) {
            bestPaceStr = bestPaceArrays[0];
        }
        int defYValuesSize = 4;
        float[] yValues = new float[defYValuesSize];
        String[] xValues = new String[defYValuesSize];
        // The slow end is capped at 1500 s/km. A zero, such as one from a zero speed, is also
        // treated as 1500. The fast end is held at 60 s/km or more.
        if (minSpeedSecondsPerKm > 1500 || minSpeedSecondsPerKm == 0) {
            minSpeedSecondsPerKm = 1500;
        }
        if (maxSpeedSecondsPerKm < 60) {
            maxSpeedSecondsPerKm = 60;
        }
        // A spread under 180 s uses a fixed 60 s step. Otherwise the step is 30 s for each started
        // 90 s of spread. For example, 600 − 240 = 360 gives d = 4 and a step of 120.
        int diff = minSpeedSecondsPerKm - maxSpeedSecondsPerKm;
        float yInterval;
        if (diff < 180) {
            yInterval = 60;
        } else {
            //按90除
            int d = diff / 90;
            int mod = diff % 90;
            if (mod != 0) {
                d += 1;
            }
            yInterval = 30 * d;
        }
        // The slow end is rounded to a half-minute boundary. A remainder over 30 goes up to the
        // next minute, so 455 becomes 480. A remainder from 1 to 29 goes to the half minute, so
        // 425 becomes 450. Remainders of exactly 0 or 30 stay as they are.
        int mod = minSpeedSecondsPerKm % 60;
        int multi = minSpeedSecondsPerKm / 60;
        if (mod > 30) {
            minSpeedSecondsPerKm = (multi + 1) * 60;
        } else if (mod > 0 && mod < 30) {
            minSpeedSecondsPerKm = multi * 60 + 30;
        }
        // The lowest of the four ticks must not fall below 60. For example, a top of 150 with a 60
        // step gives 150 − 180 = −30, so the top is raised by 90 to 240. That gives ticks of 240,
        // 180, 120 and 60.
        if (minSpeedSecondsPerKm - yInterval * 3 < 60) {
            minSpeedSecondsPerKm += 60 - (minSpeedSecondsPerKm - yInterval * 3);
        }
        // The ticks descend from the slow end, so index 0 is the largest pace value.
        for (int i = 0; i < yValues.length; i++) {
            yValues[i] = minSpeedSecondsPerKm - i * yInterval;
            xValues[i] = formatPace((int) yValues[i]);
        }
        // Above the slow tick the margin is textLen steps, and below the fast tick it is half a
        // step. YStart then receives the larger value and YEnd the smaller, which is the reverse
        // of buildSpeedChart.
        float yMax = yValues[0] + yInterval * textLen;
        float yMin = (float) (yValues[3] - 0.5 * yInterval);
        float[] data = new float[sportRecord.getSpeedCurve().getyData().length];

        for (int i = 0; i < sportRecord.getSpeedCurve().getyData().length; i++) {
            data[i] = UnitConverter.speedToPace(sportRecord.getSpeedCurve().getyData()[i]);
            // The samples use the same 60 to 1500 bounds as the ticks, so the line never leaves
            // the tick range.
            if (data[i] == 0 || data[i] > 1500) {
                data[i] = 1500;
            }
            if (data[i] < 60) {
                data[i] = 60;
            }
        }
        ChartAxisData chartAxisData = ChartHelper.buildAxisData(sportRecord, sportRecord.getSpeedCurve().getxData());
        int totalSeconds = sportRecord.getActivity().getSportDurationInSecond();
        // This is integer arithmetic before the float conversion. For example, 1600 s gives −300,
        // a wider left margin than the other charts' one eighth.
        float xMin = 0 - totalSeconds * 3 / 16;
        float xMax = totalSeconds + (float) (totalSeconds / 20);

        if (AppConfig.getInstance().isCurveSmoothEnabled()) {
            chartAxisData.xData = Curve.a(0, chartAxisData.xData);
            data = Curve.a(0, data);
        }
        List<PointF> chartPoints = ChartHelper.toPoints(chartAxisData.rangeStart, chartAxisData.rangeEnd, chartAxisData.xData);
        List<PointF> dataPoints = ChartHelper.toPoints(chartAxisData.rangeStart, chartAxisData.rangeEnd, data);

        ChartData chartData = new ChartAxisBuilder().buildChartData(totalSeconds);
        chartData.setXRange(new float[]{0.0f, xMax});
        chartData.setYTickTexts(xValues);
        chartData.setYTickValues(yValues);
        chartData.setXMin(xMin);
        chartData.setXMax(xMax);
        chartData.setYStart(yMax);
        chartData.setYEnd(yMin);
        chartData.setXData(chartAxisData.xData);
        chartData.setYData(data);
        chartData.setChartPoints(chartPoints);
        chartData.setDataPoints(dataPoints);
        // Always true here, unlike buildSpeedChart, which clears it when the axis starts at zero.
        chartData.setAdjustYMin(true);
        chartData.setPrimaryText(avePaceStr);
        chartData.setSecondaryText(bestPaceStr);
        applyPauseMarks(0, sportRecord.getPauseItems(), chartData);
        return chartData;
    }

    /**
     * 创建速度图表或配速图表（根据运动模式）
     *
     * @param sportRecord 数据
     * @return 速度图表或配速图表
     */
    public static ChartData buildSpeedOrPaceChart(SportRecord sportRecord, float textLen) {
        // Only mode 9 gets the km/h speed chart. Every other mode, and a null activity, gets the
        // pace chart.
        if (isIndoorMode(sportRecord.getActivity())) {
            // 室内跑
            return buildSpeedChart(sportRecord);
        } else {
            // 其他运动方式
            return buildPaceChart(sportRecord, textLen);
        }
    }

    /**
     * 创建配速趋势图（配速折线图）
     *
     * @param sportRecord 图表数据
     * @return 配速趋势图表
     */
    public static ChartData buildPaceTrendChart(SportRecord sportRecord, float textLen) {

        int defYValuesSize = 4;
        float[] yValues = new float[defYValuesSize];
        String[] xValues = new String[defYValuesSize];

        float maxSpeedSecondsPerKm = sportRecord.getPaceTrendCurve().getMax();
        float minSpeedSecondsPerKm = sportRecord.getPaceTrendCurve().getMin();
        // The extremes are widened to multiples of 10. The step, here named secondsPerKm, is 5
        // unless the spread exceeds 15, in which case it becomes 5 for each started 15. For
        // example, 163 to 187 becomes 160 to 190, so diff = 30 and the step is 10, giving ticks of
        // 160, 170, 180 and 190.
        int maxValue = (int) (Math.ceil(maxSpeedSecondsPerKm / 10) * 10);
        int minValue = (int) (Math.floor(minSpeedSecondsPerKm / 10) * 10);
        int diff = maxValue - minValue;
        int secondsPerKm = 5;
        if (diff > 15) {
            int dif = diff % 15;
            if (dif > 0) {
                secondsPerKm = 5 * (diff / 15 + 1);
            } else {
                secondsPerKm = 5 * (diff / 15);
            }
        }
        for (int i = 0; i < yValues.length; i++) {
            yValues[i] = minValue + i * secondsPerKm;
            xValues[i] = String.valueOf((int) yValues[i]);
        }

        ChartAxisData cpd = ChartHelper.buildAxisData(sportRecord, sportRecord.getPaceTrendCurve().getxData());
        // The trend samples are used as given, with no clamping or Curve.a replacement, unlike the
        // speed and pace charts.
        float[] data = sportRecord.getPaceTrendCurve().getyData();
        float yMax;
        float yMin;
        int totalSeconds = sportRecord.getActivity().getSportDurationInSecond();
        ChartData chartData = new ChartAxisBuilder().buildChartData(totalSeconds);
        float xMin = 0 - (float) (totalSeconds / 8);
        float xMax = totalSeconds + (float) (totalSeconds / 20);

        // The bounds are the same in both branches: textLen steps below the first tick, and step /
        // 2 above the last tick, which is integer division so a step of 5 adds 2. The flag is
        // cleared only when the axis starts at 0. Otherwise it keeps ChartData's own default.
        if (yValues[0] == 0) {
            yMin = yValues[0] - secondsPerKm * textLen;
            float paceTrendXValues = yValues[yValues.length - 1] + secondsPerKm / 2;
            yMax = paceTrendXValues;
            chartData.setAdjustYMin(false);
        } else {
            yMin = yValues[0] - secondsPerKm * textLen;
            float paceTrendXValues = yValues[yValues.length - 1] + secondsPerKm / 2;
            yMax = paceTrendXValues;
        }

        List<PointF> chartPoints = ChartHelper.toPoints(cpd.rangeStart, cpd.rangeEnd, cpd.xData);
        List<PointF> dataPoints = ChartHelper.toPoints(cpd.rangeStart, cpd.rangeEnd, data);

        chartData.setXRange(new float[]{0.0f, xMax});
        chartData.setYTickTexts(xValues);
        chartData.setYTickValues(yValues);
        chartData.setXData(cpd.xData);
        chartData.setYData(data);
        chartData.setXMin(xMin);
        chartData.setXMax(xMax);
        chartData.setYStart(yMin);
        chartData.setYEnd(yMax);
        chartData.setXData(cpd.xData);
        chartData.setYData(data);
        chartData.setChartPoints(chartPoints);
        chartData.setDataPoints(dataPoints);
        // Both texts are rounded to whole numbers. Average is primary and maximum is secondary.
        chartData.setPrimaryText(String.valueOf(Math.round(sportRecord.getPaceTrendCurve().getAverage())));
        chartData.setSecondaryText(String.valueOf(Math.round(sportRecord.getPaceTrendCurve().getMax())));
        applyPauseMarks(0, sportRecord.getPauseItems(), chartData);
        return chartData;
    }

    /**
     * 创建频率图表
     *
     * @param sportRecord 图表数据
     * @return 频率图表
     */
    public static ChartData buildCadenceChart(SportRecord sportRecord, float textLen) {

        int defYValuesSize = 4;
        float[] yValues = new float[defYValuesSize];
        String[] xValues = new String[defYValuesSize];
        // These are fixed ticks of 50, 100, 150 and 200, whatever the data range.
        for (int i = 0; i < defYValuesSize; i++) {
            yValues[i] = 50 * (i + 1);
            xValues[i] = String.valueOf((int) yValues[i]);
        }

        ChartAxisData cpd = ChartHelper.buildAxisData(sportRecord, sportRecord.getCadenceCurve().getxData());
        float[] data = new float[sportRecord.getCadenceCurve().getyData().length];
        for (int i = 0; i < sportRecord.getCadenceCurve().getyData().length; i++) {
            data[i] = sportRecord.getCadenceCurve().getyData()[i];
            // Values under 50 are drawn at 45, just below the first tick, and values over 200 are
            // capped at the top tick.
            if (data[i] < 50) {
                data[i] = 45;
            }
            if (data[i] > 200) {
                data[i] = 200;
            }
        }
        int totalSeconds = sportRecord.getActivity().getSportDurationInSecond();
        float xMin = 0 - (float) (totalSeconds / 8);
        float xMax = totalSeconds + (float) (totalSeconds / 20);
        // Despite the names, YStart is 50 − 50 × textLen and YEnd is 200 + 30 = 230. For example,
        // a textLen of 0.7 gives a YStart of 15.
        float yFrequenceMax = (float) (yValues[0] - 50 * textLen);
        float yFrequenceMin = yValues[yValues.length - 1] + 30;

        if (AppConfig.getInstance().isCurveSmoothEnabled()) {
            cpd.xData = Curve.a(0, cpd.xData);
            data = Curve.a(0, data);
        }
        List<PointF> chartPoints = ChartHelper.toPoints(cpd.rangeStart, cpd.rangeEnd, cpd.xData);
        List<PointF> dataPoints = ChartHelper.toPoints(cpd.rangeStart, cpd.rangeEnd, data);

        ChartData chartData = new ChartAxisBuilder().buildChartData(totalSeconds);
        chartData.setXRange(new float[]{0.0f, xMax});
        chartData.setYTickValues(yValues);
        chartData.setYTickTexts(xValues);
        chartData.setXMax(xMax);
        chartData.setXMin(xMin);
        chartData.setYEnd(yFrequenceMin);
        chartData.setYStart(yFrequenceMax);
        chartData.setXData(cpd.xData);
        chartData.setYData(data);
        chartData.setChartPoints(chartPoints);
        chartData.setDataPoints(dataPoints);
        chartData.setSecondaryText(String.valueOf(Math.round(sportRecord.getCadenceCurve().getMax())));
        chartData.setPrimaryText(String.valueOf(Math.round(sportRecord.getCadenceCurve().getAverage())));
        applyPauseMarks(0, sportRecord.getPauseItems(), chartData);

        return chartData;
    }

    /**
     * 无氧阶段 心率图表
     *
     * @param anaerobic 无氧阶段心率数据
     */
    public static ChartData buildAnaerobicChart(AnaerobicHeartRateGroupEntity anaerobic) {

        int defYValuesSize = 4;
        float[] yValues = new float[defYValuesSize];
        String[] xValues = new String[defYValuesSize];
        for (int i = 0; i < defYValuesSize; i++) {
            yValues[i] = 50 * (i + 1);
            xValues[i] = (int) yValues[i] + "";
        }

        // This uses the same fixed 50 to 200 ticks as the cadence chart, with a fixed 0.7-step
        // margin, so YStart is 15 and YEnd is 230.
        float yFrequenceMax = (float) (yValues[0] - 0.7 * 50);
        float yFrequenceMin = yValues[yValues.length - 1] + 30;

        int maxSeconds = anaerobic.getTotalDurationInSecond();

        // 扩展图表范围
        float xMin = 0 - (float) (maxSeconds / 8);
        float xMax = maxSeconds + (float) (maxSeconds / 20);

        float xDatas[] = new float[anaerobic.getxDatas().size()];
        float yDatas[] = new float[anaerobic.getyDatas().size()];
        for (int i = 0; i < xDatas.length; i++) {
            // The x values become seconds since the group's start time. The loop reads one y value
            // for each x value, so the y list must be at least as long as the x list.
            xDatas[i] = anaerobic.getxDatas().get(i) - anaerobic.getStartTime();
            yDatas[i] = anaerobic.getyDatas().get(i);
            if (yDatas[i] < 50) {
                yDatas[i] = 45;
            }
            if (yDatas[i] > 200) {
                yDatas[i] = 200;
            }
        }

        // Unlike the other time charts, no chart or data point lists are built here. Only the raw
        // arrays are stored.
        if (AppConfig.getInstance().isCurveSmoothEnabled()) {
            xDatas = Curve.a(0, xDatas);
            yDatas = Curve.a(0, yDatas);
        }
        ChartData chartData = new ChartAxisBuilder().buildChartData(maxSeconds);
        chartData.setXRange(new float[]{0.0f, xMax});
        chartData.setYTickValues(yValues);
        chartData.setYTickTexts(xValues);
        chartData.setXMax(xMax);
        chartData.setXMin(xMin);
        chartData.setYEnd(yFrequenceMin);
        chartData.setYStart(yFrequenceMax);
        chartData.setXData(xDatas);
        chartData.setYData(yDatas);
        chartData.setSecondaryText(String.valueOf(Math.round(anaerobic.getMax())));
        chartData.setPrimaryText(String.valueOf(Math.round(anaerobic.getAverage())));

        // Pause and resume times are copied as they are into separate arrays. applyPauseMarks is
        // not used here, so no offset is added.
        if (anaerobic.getPauseItemList() != null && !anaerobic.getPauseItemList().isEmpty()) {
            float[] pause = new float[anaerobic.getPauseItemList().size()];
            float[] resume = new float[anaerobic.getPauseItemList().size()];
            for (int i = 0; i < anaerobic.getPauseItemList().size(); i++) {
                PauseItem item = anaerobic.getPauseItemList().get(i);
                pause[i] = item.getPauseTime();
                resume[i] = item.getResumeTime();
            }
            chartData.setPauseTimes(pause);
            chartData.setResumeTimes(resume);
        }
        return chartData;
    }

    /**
     * 创建步频图表
     *
     * @param sportRecord 图表数据
     * @return 步频图表 , 最大步频，平均步频等数据
     */
    public static ChartData buildLapSpeedChart(SportRecord sportRecord) {

        // Returns null when there are no laps, so callers must check the result.
        int size = sportRecord.getLapSpeeds().size();

        if (size == 0) {
            // 无数据
            return null;
        }

        int multiple = 10;
        int defYValuesSize = 4;
        // Laps are placed at x positions from startXValue upward, with lap i at i + startXValue.
        // The default start is 3 and the axis runs to 33. With more than 30 laps the start is size
        // / 10 and the end is size + start. For example, 45 laps start at 4 and end at 49.
        int startXValue = defYValuesSize - 1;
        int endXValue;
        if (size > 30) {
            startXValue = size / multiple;
            endXValue = size + startXValue;
        } else {
            endXValue = 30 + defYValuesSize - 1;
        }

        float[] xData = new float[size];
        float[] yData = new float[size];
        String[] yTexts = new String[size];

        for (int i = 0; i < xData.length; i++) {
            xData[i] = i + startXValue;
            // The plotted value is each lap's shake count.
            yData[i] = sportRecord.getLapSpeeds().get(i).getShakeCount();
        }

        // Seeding with the first lap and then rescanning every lap gives the real minimum and
        // maximum.
        float minShake = yData[0];
        float maxShake = yData[0];
        int aveShake = 0;
        for (int i = 0; i < size; i++) {
            if (yData[i] > maxShake) {
                maxShake = yData[i];
            }
            if (yData[i] < minShake) {
                minShake = yData[i];
            }
            aveShake += yData[i];
            yTexts[i] = (int) yData[i] + "";
        }
        // aveShake adds each float through a compound int assignment and is then divided in
        // integer arithmetic. For example, counts of 10, 12 and 15 give 37 / 3 = 12.
        aveShake = (int) (aveShake / yData.length);

        // The step is 1 for a spread under 3, otherwise the spread divided by 3, rounded up. For
        // example, 150 to 170 gives a range of 20, so 6 rounds up to 7 and the ticks are 150, 157,
        // 164 and 171.
        float range = maxShake - minShake;
        float yStep = range < 3 ? 1 : (int) range / 3;
        if (!(range < 3) && range % 3 != 0) {
            ++yStep;
        }

        float[] yValues = new float[defYValuesSize];
        PointF[] realYPoints = new PointF[yValues.length];
        String[] yTickTexts = new String[yValues.length];
        for (int i = 0; i < yValues.length; i++) {
            yValues[i] = minShake + i * yStep;
            // The tick points sit at the first lap's x position, so the y labels line up with the
            // first bar.
            realYPoints[i] = new PointF(startXValue, yValues[i]);
            yTickTexts[i] = (int) yValues[i] + "";
        }

        // The margins are 1.5 steps below and 0.8 steps above. In the example they are 150 − 10.5
        // = 139.5 and 171 + 5.6 = 176.6. YEnd gets the lower value and YStart the higher.
        float yMin = yValues[0] - yStep * 1.5f;
        float yMax = yValues[yValues.length - 1] + yStep * 0.8f;

        float xBenchLine = startXValue;
        float xBench = endXValue + 2;
        // With one lap only "1" is labelled. Otherwise "1" and the lap count are placed at the
        // first and last lap positions.
        float[] xTicks = new float[]{xBenchLine};
        String[] xTickTexts = new String[]{"1"};
        if (size > 1) {
            xTicks = new float[]{xBenchLine, xData[size - 1]};
            xTickTexts = new String[]{"1", size + ""};
        }
        ChartData chartData = new ChartData();

        chartData.setXMin(0f);
        chartData.setXMax(xBench);
        chartData.setYEnd(yMin);
        chartData.setYStart(yMax);

        chartData.setXTickTexts(xTickTexts);
        chartData.setXTickValues(xTicks);
        chartData.setXAxisEnd(new PointF(endXValue, 0));
        chartData.setYTickPoints(realYPoints);
        chartData.setYTickTexts(yTickTexts);
        chartData.setXData(xData);
        chartData.setYData(yData);
        chartData.setDataTexts(yTexts);
        // The secondary text is the largest shake count.
        chartData.setSecondaryText((int) maxShake + "");
        chartData.setPrimaryText(aveShake + "");
        // The y axis base sits at x 0, level with the lowest tick.
        chartData.setYAxisBase(new PointF(0f, realYPoints[0].y));
        // Pause resume times are shifted by startXValue so they use the same origin as the lap
        // positions.
        applyPauseMarks(startXValue, sportRecord.getPauseItems(), chartData);
        return chartData;
    }

    /**
     * 创建海拔图表
     *
     * @param sportRecord 图表数据
     * @return 海拔图表
     */
    public static ChartData buildAltitudeChart(SportRecord sportRecord, float textLen) {
        int defYValuesSize = 4;
        float[] yValues = new float[defYValuesSize];
        String[] xValues = new String[defYValuesSize];

        float maxHeightInMeter = sportRecord.getAltitudeCurve().getMax();
        float minHeightInMeter = sportRecord.getAltitudeCurve().getMin();
        // This uses the same step rule as the pace trend chart. The variable named secondsPerKm
        // holds the tick step in metres, so a range of 12 to 47 becomes 10 to 50, diff = 40 and a
        // step of 15.
        int maxValue = (int) (Math.ceil(maxHeightInMeter / 10) * 10);
        int minValue = (int) (Math.floor(minHeightInMeter / 10) * 10);
        int diff = maxValue - minValue;
        int secondsPerKm = 5;
        if (diff > 15) {
            int dif = diff % 15;
            if (dif > 0) {
                secondsPerKm = 5 * (diff / 15 + 1);
            } else {
                secondsPerKm = 5 * (diff / 15);
            }
        }
        for (int i = 0; i < yValues.length; i++) {
            yValues[i] = minValue + i * secondsPerKm;
            xValues[i] = String.valueOf((int) yValues[i]);
        }
        ChartAxisData cpd = ChartHelper.buildAxisData(sportRecord, sportRecord.getAltitudeCurve().getxData());
        // The altitude samples are plotted as given, without clamping or Curve.a replacement.
        float[] data = sportRecord.getAltitudeCurve().getyData();
        float yMax;
        float yMin;
        int totalSeconds = sportRecord.getActivity().getSportDurationInSecond();
        ChartData chartData = new ChartAxisBuilder().buildChartData(totalSeconds);
        float xMin = 0 - (float) (totalSeconds / 8);
        float xMax = totalSeconds + (float) (totalSeconds / 20);

        // The bounds are identical in both branches. The flag is cleared only when the first tick
        // is 0.
        if (yValues[0] == 0) {
            yMin = yValues[0] - secondsPerKm * textLen;
            float paceTrendXValues = yValues[yValues.length - 1] + secondsPerKm / 2;
            yMax = paceTrendXValues;
            chartData.setAdjustYMin(false);
        } else {
            yMin = yValues[0] - secondsPerKm * textLen;
            float paceTrendXValues = yValues[yValues.length - 1] + secondsPerKm / 2;
            yMax = paceTrendXValues;
        }

        List<PointF> chartPoints = ChartHelper.toPoints(cpd.rangeStart, cpd.rangeEnd, cpd.xData);
        List<PointF> dataPoints = ChartHelper.toPoints(cpd.rangeStart, cpd.rangeEnd, data);

        chartData.setXRange(new float[]{0.0f, xMax});
        chartData.setYTickTexts(xValues);
        chartData.setYTickValues(yValues);
        chartData.setXData(cpd.xData);
        chartData.setYData(data);
        chartData.setChartPoints(chartPoints);
        chartData.setDataPoints(dataPoints);
        chartData.setXMin(xMin);
        chartData.setXMax(xMax);
        chartData.setYStart(yMin);
        chartData.setYEnd(yMax);
        // The texts come from the activity's decline and elevation totals, not from the curve.
        chartData.setPrimaryText(sportRecord.getActivity().getDeclineInMeter() + "");
        chartData.setSecondaryText(sportRecord.getActivity().getElevationInMeter() + "");
        applyPauseMarks(0, sportRecord.getPauseItems(), chartData);
        return chartData;
    }

    /**
     * 创建分段配速图表
     *
     * @param sportRecord 图表数据
     * @return 分段配速图表
     */
    public static ChartData buildRangeChart(SportRecord sportRecord) {

        // Returns null when the range curve is empty, so yValues[0] further down is only reached
        // with at least one lap.
        int size = sportRecord.getRangeChart().getyData().length;
        if (size == 0) {
            // 无数据
            return null;
        }
        // Laps start at x 4 and the axis ends at 34. With more than 30 laps the start is size / 7
        // and the end is size + start. For example, 50 laps start at 7 and end at 57.
        int multiple = 7;
        int startXValue = 4;
        int defYValuesSize = 4;
        int endXValue;
        if (size > 30) {
            startXValue = size / multiple;
            endXValue = size + startXValue;
        } else {
            endXValue = 30 + startXValue;
        }

        float[] xValues = new float[size];
        float[] yValues = new float[size];
        String[] xTexts = new String[yValues.length];

        // The range curve holds one pace per lap; at least one lap is expected because yValues[0]
        // is read below.
        for (int i = 0; i < size; i++) {
            yValues[i] = sportRecord.getRangeChart().getyData()[i];
            // Each lap's pace is clamped to between 30 and 660 seconds, with 0 treated as 660. The
            // clamped value is also what gets labelled and what sets the tick range.
            if (yValues[i] > 660 || yValues[i] == 0) {
                yValues[i] = 660;
            }
            if (yValues[i] < 30) {
                yValues[i] = 30;
            }
            xTexts[i] = formatPace((int) yValues[i]);
            xValues[i] = i + startXValue;
        }

        // The smallest clamped pace is the best lap and becomes the secondary text. The largest
        // sets the top of the axis.
        int minPace = (int) yValues[0];
        int maxPace = (int) yValues[0];
        for (float s : yValues) {
            if (s < minPace) {
                minPace = (int) s;
            }

            if (s > maxPace) {
                maxPace = (int) s;
            }
        }

        // 平均配速
        String averagePace = formatByMode(sportRecord.getActivity().getMode(),
                sportRecord.getActivity().getDistanceInMeter(),
                sportRecord.getActivity().getSportDurationInSecond());
        // 最佳配速
        String bestPace = formatPace(minPace);
        // 计算每个Y值所对应的配速
        String[] yTicTexts = new String[defYValuesSize];
        float yInterval;
        // A spread under 90 s uses a 30 s step. Otherwise the step is 30 s for each started 90 s.
        // For example, 280 to 400 gives a spread of 120, which becomes d = 2 and a step of 60.
        int d = (maxPace - minPace) / 90;
        int mod = (maxPace - minPace) % 90;
        if (maxPace - minPace < 90) {
            yInterval = 30;
        } else {
            //按90为单位
            if (mod != 0) {
                d += 1;
            }
            yInterval = 30 * d;
        }
        // The slowest pace is rounded to a half-minute boundary in the same way as buildPaceChart.
        // For example, 400 % 60 = 40 is over 30, so the top becomes 420.
        int __mod = maxPace % 60;
        int __multi = maxPace / 60;
        int maxTemp;
        if (__mod > 30) {
            __multi += 1;
            maxTemp = __multi * 60;
        } else if (__mod > 0 && __mod < 30) {
            maxTemp = __multi * 60 + 30;
        } else {
            maxTemp = maxPace;
        }

        // This keeps the lowest of the four ticks at 30 or more. For example, a top of 60 with a
        // 30 step becomes 120, giving ticks of 120, 90, 60 and 30.
        if (maxTemp - yInterval * 3 < 30) {
            maxTemp += 30 - (maxTemp - yInterval * 3);
        }

        PointF[] yPoints = new PointF[defYValuesSize];
        for (int i = 0; i < yPoints.length; i++) {
            // The ticks descend from the top, for example 420, 360, 300 and 240. Each sits at the
            // first lap's x position.
            float y = maxTemp - i * yInterval;
            yPoints[i] = new PointF(xValues[0], y);
            yTicTexts[i] = formatPace((int) y);
        }
        // YStart is 0.7 steps above the top tick and YEnd is 1.5 steps below the bottom tick. For
        // example, 420 + 42 = 462 and 240 − 90 = 150.
        float yFrequenceMin = (float) (yPoints[0].y + yInterval * 0.7);
        float yFrequenceMax = (float) (yPoints[3].y - yInterval * 1.5);

        float xBenchLine = startXValue;
        float xBench = endXValue + 2;

        float[] xbenchLine = new float[1];
        String[] xTicText = new String[1];
        xTicText[0] = "1";
        xbenchLine[0] = xBenchLine;
        // With more than one lap, "1" and the lap count mark the first and last lap positions.
        if (size > 1) {
            xTicText = new String[]{"1", size + ""};
            xbenchLine = new float[]{xBenchLine, xValues[size - 1]};
        }
        ChartData chartData = new ChartData();
        chartData.setYTickTexts(yTicTexts);
        chartData.setYTickPoints(yPoints);
        chartData.setDataTexts(xTexts);
        chartData.setXTickTexts(xTicText);
        chartData.setXTickValues(xbenchLine);
        chartData.setXAxisEnd(new PointF(endXValue, 0));
        chartData.setXMin(0f);
        chartData.setXMax(xBench);
        chartData.setYStart(yFrequenceMin);
        chartData.setYEnd(yFrequenceMax);
        chartData.setXData(xValues);
        chartData.setYData(yValues);
        chartData.setPrimaryText(averagePace);
        chartData.setSecondaryText(bestPace);
        // The base uses the last, which is the smallest, tick, because the ticks here descend.
        chartData.setYAxisBase(new PointF(0f, yPoints[yPoints.length - 1].y));
        applyPauseMarks(startXValue, sportRecord.getPauseItems(), chartData);
        return chartData;
    }

    /**
     * Only each item's resume time is marked, shifted by offsetSeconds. A null or empty list
     * leaves the chart's pause marks unset.
     */
    private static void applyPauseMarks(int offsetSeconds, List<PauseItem> pauseItemList, ChartData chartData) {
        if (pauseItemList == null || pauseItemList.isEmpty()) {
            return;
        }
        float[] pause = new float[pauseItemList.size()];
        for (int i = 0; i < pause.length; i++) {
            pause[i] = offsetSeconds + pauseItemList.get(i).resumeTime;
        }
        chartData.setPauseMarks(pause);
    }

    /**
     * 获取分段配速范围文本
     */
    public static String[] paceRangeLabels(SportRecord sportRecord) {
        if (sportRecord == null) {
            return null;
        }
        String[] paceStringArray = null;
        // Labels are only produced when there are pace circles and the activity covers at least
        // 2000 m. Otherwise the result is null.
        if (sportRecord.getPaceCircles() != null && sportRecord.getPaceCircles().size() > 0 && sportRecord.getActivity().getDistanceInMeter() >= 2000f) {
            paceStringArray = new String[2];
            int minPaceSpeed = sportRecord.getPaceCircles().get(0).getPaceSpeed();
            int maxPaceSpeed = sportRecord.getPaceCircles().get(0).getPaceSpeed();
            int minDuration = sportRecord.getPaceCircles().get(0).getDuration();
            int maxDuration = sportRecord.getPaceCircles().get(0).getDuration();
            for (int i = 0; i < sportRecord.getPaceCircles().size(); i++) {
                PaceCircleEntity item = sportRecord.getPaceCircles().get(i);
                // A last circle whose distance is not a whole multiple of 1000 is skipped, so a
                // partial final kilometre cannot set the extremes. The first circle still seeds
                // the values either way.
                if (i == sportRecord.getPaceCircles().size() - 1 && item.getDistance() % 1000 != 0) {
                    break;
                } else {
                    if (item.getPaceSpeed() < minPaceSpeed) {
                        minPaceSpeed = item.getPaceSpeed();
                    }
                    if (item.getPaceSpeed() > maxPaceSpeed) {
                        maxPaceSpeed = item.getPaceSpeed();
                    }
                    if (item.getDuration() < minDuration) {
                        minDuration = item.getDuration();
                    }
                    if (item.getDuration() > maxDuration) {
                        maxDuration = item.getDuration();
                    }
                }
            }
            // For mode 9, paceSpeed / 10 is shown as km/h. For example, 105 gives "10.5km/h". The
            // highest is placed first as the best figure.
            if (isIndoorMode(sportRecord.getActivity())) {
                paceStringArray[0] = String.format("%.1f", maxPaceSpeed / 10f) + "km/h";
                paceStringArray[1] = String.format("%.1f", minPaceSpeed / 10f) + "km/h";
            } else {
                // For every other mode the smallest pace value is the best and comes first. For
                // example, 300 and 345 give 5'00" and 5'45".
                paceStringArray[0] = formatPace(minPaceSpeed);
                paceStringArray[1] = formatPace(maxPaceSpeed);
            }
            return paceStringArray;
        } else {
            return paceStringArray;
        }
    }

    public static float speedToPaceSeconds(float speed) {
        // The quotient is truncated to whole seconds. For example, a speed of 4 gives 250 and a
        // speed of 3 gives 333. A zero speed returns 0, and callers treat that as 0'00" or as a
        // value to clamp.
        return speed == 0 ? 0 : (int) (1000f / speed);
    }

    /**
     * 游泳泳姿转换为字符串资源
     */
    public static int getSwimPoseStringRes(int resId) {
        // Codes 1 to 4 map to their own strings. Any other code, including 0 and negative values,
        // falls back to the blend string.
        int ret = R.string.swim_pose_type_blend;
        switch (resId) {
            case 1:
                ret = R.string.swim_pose_type_free;
                break;
            case 2:
                ret = R.string.swim_pose_type_breast;
                break;
            case 3:
                ret = R.string.swim_pose_type_back;
                break;
            case 4:
                ret = R.string.swim_pose_type_butterfly;
                break;
        }
        return ret;
    }

}
