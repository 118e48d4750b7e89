/*
 * Draws weekly, monthly and yearly bar charts of step counts and sleep scores on a ChartView, each
 * chart being one layer that is swapped in by showMotionChart or showSleepChart. Callers first
 * store the period length, chart type, top value and item lists through the setters, then call a
 * show method, which sets the logical coordinate box and adds the matching renderer. Every
 * renderer extends AxisRenderer: prepare maps logical points to pixels through the ChartTransform,
 * draw paints the bars and then the bottom axis with its labels, and onTouch records the touch
 * position so the next draw can pop up a value label. Label strings and colours are held in static
 * fields that are loaded once and shared by all instances.
 */
package com.yf.smart.weloopx.module.statistic.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;

import com.yf.lib.crypto.DateUtils;
import com.yf.lib.ui.views.chart.ChartLayer;
import com.yf.lib.ui.views.chart.ChartTransform;
import com.yf.lib.ui.views.chart.ChartView;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.core.model.entity.statistics.MotionItemEntity;
import com.yf.smart.weloopx.core.model.entity.statistics.StatisticsSleepItemEntity;
import com.yf.smart.weloopx.core.model.entity.statistics.StatisticsType;
import com.yf.smart.weloopx.module.base.widget.FontLoader;
import com.yf.smart.weloopx.util.BitmapScaler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StatisticsChartView extends ChartView {

    /**
     * Gap in dp between the chart's top edge and the top of the bar tracks, the bar clipping line
     * and the touch hit area.
     */
    private static int topMarginDp = 27;

    /**
     * These label arrays are static and are filled only by the first loadResources call, so every
     * instance shows the strings of the first context used.
     */
    private static String[] weekdayLabels;
    private static String[] valueLabels;
    private static String[] monthNumbers;
    private static String[] scoreLabels;
    private StatisticsType chartType;
    /**
     * Set from the display metrics in the constructor and used as the measured width once a show
     * method has run.
     */
    private int screenWidth;
    private float density;
    /**
     * Width that onMeasure asks for; it stays 0 until setDestWith is called.
     */
    private int destWidth;
    /**
     * Top logical value of the chart; showMotionChart raises it by a tenth, while the sleep chart
     * uses it to place its four score bands.
     */
    private float maxY;
    /**
     * Number of label slots on the x axis: prepare builds one label point per day, and the month
     * renderers choose their labels from it.
     */
    private int dayCount;
    /**
     * Bar count used by the motion chart only when it has no items to draw.
     */
    private int itemCount;
    /**
     * Logical x of the first label; each following label sits labelSpacing further right.
     */
    private float startX;
    /**
     * Shared by the step and best-time labels; it is set with equal top and bottom, and the thick
     * stroke of the paint turns that line into a pill.
     */
    private RectF labelRect = new RectF(0, 0, 0, 0);
    private static int shallowSleepColor;
    private static int wakeColor;
    private static int motionColor;
    private static int motionBgColor;
    private static int scanningColor;

    /**
     * Base layer that draws the bottom axis line and one centred text label per slot; subclasses
     * set labels, labelSpacing and zeroOffset in their constructors before prepare runs.
     */
    private class AxisRenderer implements ChartLayer {

        String[] labels;
        float axisY;
        float labelHeight;
        float labelSpacing;
        List<PointF> labelPoints;
        /**
         * Logical x width of one bar; prepare turns it into the pixel width scaledBase that the
         * subclasses use for bar width and padding.
         */
        float zeroOffset;
        float scaledBase;
        ChartTransform chartArea;
        Paint labelPaint;
        Paint gridPaint;
        Rect textBounds = new Rect();
        /**
         * Applied to the canvas before drawing so that text and scaled bitmaps keep anti-aliasing
         * and filtering.
         */
        PaintFlagsDrawFilter drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        Paint axisPaint = new Paint();

        {
            axisPaint.setStrokeWidth(1 * density);
            axisPaint.setAntiAlias(true);
            axisPaint.setColor(getResources().getColor(R.color.line_gray));
            axisPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            gridPaint = new Paint();
            gridPaint.setStyle(Paint.Style.STROKE);
            gridPaint.setColor(0xff7a7a7a);
            gridPaint.setTextSize(12 * density);
            gridPaint.setTypeface(FontLoader.load(getContext(), "fonts/dincond_bold.otf"));
            DashPathEffect effect1 = new DashPathEffect(new float[]{16, 16}, 0);
            gridPaint.setPathEffect(effect1);
            labelPaint = new Paint();
            labelPaint.setStrokeWidth(1);
            labelPaint.setAntiAlias(true);
            labelPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            labelPaint.setColor(getContext().getResources().getColor(R.color.statistics_value_color));
        }

        @Override
        public void prepare(ChartTransform rectangle) {
            chartArea = rectangle;
            PointF basePoint = new PointF(0, 0);
            // Maps the logical origin to pixels, so axisY is the pixel row of value 0 shifted half
            // a dp down.
            rectangle.mapPoint(basePoint, basePoint);
            axisY = basePoint.y + density * 0.5f;
            scaledBase = rectangle.scaleX(zeroOffset);
            labelPaint.setTextSize(12 * density);
            // Measuring all labels joined together gives one common height, so labels with and
            // without tall glyphs all sit on the same baseline.
            StringBuilder text = new StringBuilder();
            for (String str : labels) {
                text.append(str);
            }
            labelPaint.getTextBounds(text.toString(), 0, text.length(), textBounds);
            labelHeight = textBounds.height();
            labelPoints = new ArrayList<>();
            // Builds one point per day, even when the labels are fewer; draw indexes these points
            // by label, so labels must not outnumber dayCount.
            for (int i = 0; i < dayCount; i++) {
                float x = startX + i * labelSpacing;
                labelPoints.add(new PointF(x, 0));
            }
            labelPoints = rectangle.mapPoints(labelPoints);
        }

        @Override
        public void draw(Canvas canvas) {
            if (chartArea == null) {
                return;
            }
            if (!(labels.length > 0)) {
                return;
            }
            canvas.setDrawFilter(drawFilter);
            canvas.drawLine(chartArea.getBounds().left, axisY, chartArea.getBounds().right, axisY, axisPaint);
            int count = labels.length;
            for (int i = 0; i < count; i++) {
                String label = labels[i];
                PointF point = labelPoints.get(i);
                float width = labelPaint.measureText(label) / 2;
                // Centres each label on its slot and places it 7 dp plus the label height below
                // the axis point.
                canvas.drawText(label, point.x - width, point.y + labelHeight + 7 * density, labelPaint);
            }
        }

        @Override
        public boolean onTouch(MotionEvent motionEvent, ChartView chartView) {
            return false;
        }
    }

    /**
     * Step-count bars: a pale track per slot from the top margin down to the axis, a solid bar for
     * the day's steps, a star on days that met the goal, and a tap-to-show step label.
     */
    private class MotionBarRenderer extends AxisRenderer {

        float minX = 0;
        float maxX = 0;
        float barPadding;
        float starRadius = 0;
        float baseY = 0;
        List<PointF> barPoints;
        List<Integer> values;
        List<Integer> targetValues;
        Bitmap starBitmap;
        float touchX;
        float touchY;
        Paint barPaint = new Paint();
        Rect textRect = new Rect();
        Paint stepTextPaint;
        Paint bgPaint;
        Paint arrowPaint;
        Paint starPaint;
        PointF touchPoint = new PointF();
        /**
         * True while draw runs; onTouch ignores events in that window.
         */
        boolean drawing = false;

        {
            barPaint.setAntiAlias(true);
            barPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            stepTextPaint = new Paint();
            stepTextPaint.setColor(getResources().getColor(R.color.white));
            stepTextPaint.setAntiAlias(true);
            stepTextPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            bgPaint = new Paint();
            bgPaint.setColor(motionColor);
            bgPaint.setAntiAlias(true);
            bgPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            arrowPaint = new Paint();
            arrowPaint.setColor(motionColor);
            arrowPaint.setStyle(Paint.Style.FILL);
            arrowPaint.setAntiAlias(true);
            starPaint = new Paint();
        }

        @Override
        public void prepare(ChartTransform rectangle) {
            super.prepare(rectangle);
            bgPaint.setStrokeWidth(scaledBase);
            stepTextPaint.setTextSize(10 * density);
            // Bar geometry comes from one slot width: with scaledBase 60 px, barPadding is 7.5 px
            // and starRadius is 30 px, so each bar is exactly scaledBase wide.
            barPadding = scaledBase / 8;
            starRadius = 4 * barPadding;
            baseY = axisY - barPadding;
            List<PointF> goalPoints = new ArrayList<>();
            values = new ArrayList<>();
            targetValues = new ArrayList<>();
            starBitmap = BitmapScaler.scale(BitmapFactory.decodeResource(getResources(), R.drawable.sleep_star_right), starRadius);
            // With no items, itemCount zero-height bars are laid out so the chart still shows its
            // empty slots.
            if (motionItems == null || motionItems.isEmpty()) {
                for (int i = 0; i < itemCount; i++) {
                    float x = startX + labelSpacing * i;
                    values.add(0);
                    goalPoints.add(new PointF(x, 0));
                    targetValues.add(i, 0);
                }
            } else {
                for (int i = 0; i < motionItems.size(); i++) {
                    MotionItemEntity entity = motionItems.get(i);
                    float x = startX + labelSpacing * i;
                    float height = entity.getStepCount();
                    // Step counts above maxY are capped to maxY before mapping so the bar stays
                    // inside the chart, unless maxY is 0, in which case no cap is applied.
                    height = height > maxY && maxY != 0 ? maxY : height;
                    values.add(entity.getStepCount());
                    goalPoints.add(new PointF(x, height));
                    targetValues.add(i, (int) entity.getGoal());
                }
            }
            barPoints = rectangle.mapPoints(goalPoints);
            // The touch label is kept between these limits, one bar half-width beyond the first
            // and last label.
            minX = labelPoints.get(0).x - starRadius;
            maxX = labelPoints.get(labelPoints.size() - 1).x + starRadius;
        }

        @Override
        public void draw(Canvas canvas) {
            if (chartArea == null) {
                return;
            }
            canvas.setDrawFilter(drawFilter);
            drawing = true;
            // Tracks and clipped bars start topMarginDp below the top edge, leaving room for the
            // popup label above them.
            float topY = chartArea.getBounds().top + topMarginDp * density;
            for (int i = 0; i < labelPoints.size(); i++) {
                PointF indexPoint = labelPoints.get(i);
                PointF point = null;
                int step = 0;
                if (values != null && i < values.size()) {
                    step = values.get(i);
                }
                int target = 0;
                if (targetValues != null && i < targetValues.size()) {
                    target = targetValues.get(i);
                }
                // A slot is highlighted when it has steps and the last recorded touch lies within
                // its width and below the track top.
                boolean isScanning = step != 0 && indexPoint.x - starRadius <= touchX && indexPoint.x + starRadius >= touchX && topY <= touchY;
                if (barPoints != null && !barPoints.isEmpty() && i < barPoints.size()) {
                    point = barPoints.get(i);
                }
                if (isScanning) {
                    barPaint.setColor(scanningColor);
                } else {
                    barPaint.setColor(motionBgColor);
                }
                // Background track for every slot, drawn before the bar so the bar covers it.
                canvas.drawPath(buildRoundRect(indexPoint.x - starRadius, topY, indexPoint.x + starRadius, axisY, starRadius, starRadius), barPaint);
                if (point != null) {
                    barPaint.setColor(motionColor);
                    // Days with no steps get a thin stub of height barPadding instead of a rounded
                    // bar.
                    if (step == 0) {
                        canvas.drawRect(point.x - starRadius, baseY, point.x + starRadius, axisY, barPaint);
                    } else {
                        float topMax = point.y;
                        // Bars shorter than one slot width are raised to a minimum height so the
                        // rounded top and the star fit; bars above the track top or over maxY are
                        // clipped to the track top.
                        if (Math.abs(axisY - point.y) < scaledBase) {
                            topMax = axisY - starRadius - barPadding * 2;
                        } else if (topMax <= topY || step > maxY) {
                            topMax = topY;
                        }
                        canvas.drawPath(buildRoundRect(point.x - starRadius, topMax, point.x + starRadius, axisY, starRadius, starRadius), barPaint);
                        // Year charts never show the star; other charts show it when steps reach
                        // the goal, which includes a goal of 0.
                        if (chartType != StatisticsType.MOTION_YEAR && step >= target) {
                            canvas.drawBitmap(starBitmap, point.x - 2 * barPadding, topMax + barPadding, starPaint);
                        }
                    }
                }
                // The label is drawn after the bar so it covers it, anchored at the top of the
                // track rather than at the bar.
                if (isScanning) {
                    touchPoint.set(indexPoint.x, topY);
                    drawStepLabel(minX, maxX, i, touchPoint, canvas);
                }
            }
            // The axis and its labels are drawn last, over the bottom of the bars.
            super.draw(canvas);
            drawing = false;
        }

        /**
         * Draws a pill with the step count above the point plus a small down-pointing triangle,
         * shifting the pill sideways when it would cross minX or maxX.
         */
        private void drawStepLabel(float minX, float maxX, int itemIndex, PointF point, Canvas canvas) {
            int value = values.get(itemIndex);
            if (value == 0) {
                return;
            }
            String text = value + getResources().getString(R.string.unit_step_count);
            stepTextPaint.getTextBounds(text, 0, text.length(), textRect);
            // Worked example at density 3: bgSize is 51 px, and with a half text width of 40 px a
            // pill near the right edge shifts by -(20 + 12.75) = -32.75 px.
            float bgSize = 17 * density;
            bgPaint.setStrokeWidth(bgSize);
            float textWidth = stepTextPaint.measureText(text) / 2;
            float xMax = point.x + textWidth;
            float xMin = point.x - textWidth;
            float offsetX = 0f;
            Path path = new Path();
            if (xMax + bgSize / 2 >= maxX) {
                offsetX = -(textWidth / 2 + bgSize / 4);
            } else if (xMin - bgSize / 2 <= minX) {
                offsetX = textWidth / 2 + bgSize / 4;
            }
            // Triangle 8 dp wide whose tip ends 1 dp above the anchor point.
            path.moveTo(point.x - 4 * density, point.y - 6 * density);
            path.lineTo(point.x + 4 * density, point.y - 6 * density);
            path.lineTo(point.x, point.y - 1 * density);
            path.close();
            canvas.drawPath(path, arrowPaint);
            labelRect.set(xMin + offsetX, point.y - bgSize / 2 - 5 * density, xMax + offsetX, point.y - bgSize / 2 - 5 * density);
            canvas.drawRoundRect(labelRect, bgSize, bgSize, bgPaint);
            canvas.drawText(text, point.x - textWidth + offsetX, point.y - bgSize / 2 - 6 * density + textRect.height() / 2, stepTextPaint);
        }

        @Override
        public boolean onTouch(MotionEvent motionEvent, ChartView chartView) {
            // Year charts have no tap labels, and touches are dropped while a draw is in progress.
            if (drawing || chartType == StatisticsType.MOTION_YEAR) {
                return false;
            }
            if (barPoints == null || barPoints.isEmpty()) {
                return false;
            }
            touchX = motionEvent.getX();
            touchY = motionEvent.getY();
            float topY = chartArea.getBounds().top + topMarginDp * density;
            // Only records the touch and asks for a redraw when it lands on a bar column; draw
            // then finds the matching slot again from touchX and touchY.
            for (PointF point : barPoints) {
                if (point.x - starRadius <= touchX
                        && point.x + starRadius >= touchX
                        && topY <= touchY) {
                    postInvalidate();
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Sleep-score bars: each score falls into one of four fixed height bands, scores of 91 and up
     * get a different colour and a star, and tapping a bar shows that day's best sleep time.
     */
    private class SleepScoreRenderer extends AxisRenderer {

        List<Integer> sleepBestTimes;
        List<Float> scores;
        float labelHeight2;
        List<PointF> scorePoints;
        List<PointF> labelPoints2;
        Bitmap starBitmap;
        float leftBound = 0;
        float rightBound = 0;
        float baseY = 0;
        float starRadius = 0;
        float starPadding;
        Paint starPaint = new Paint();
        Paint shallowPaint = new Paint();
        Paint btPaint;
        Paint btTextPaint;
        Rect textRect = new Rect();
        Paint barPaint;
        Paint scoreTextPaint;
        float touchX;
        float touchY;
        /**
         * The exact PointF object hit by the last touch; draw matches it by coordinates to find
         * its index.
         */
        PointF selectedPoint;
        boolean drawing = false;

        {
            shallowPaint.setColor(shallowSleepColor);
            shallowPaint.setStyle(Paint.Style.FILL);
            shallowPaint.setAntiAlias(true);
            btPaint = new Paint();
            btPaint.setColor(shallowSleepColor);
            btPaint.setAntiAlias(true);
            btPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            btTextPaint = new Paint();
            btTextPaint.setColor(getResources().getColor(R.color.white));
            btTextPaint.setAntiAlias(true);
            btTextPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            barPaint = new Paint();
            barPaint.setAntiAlias(true);
            barPaint.setStyle(Paint.Style.FILL);
            scoreTextPaint = new Paint();
            scoreTextPaint.setColor(getContext().getResources().getColor(R.color.incoming_call_date_color));
            scoreTextPaint.setAntiAlias(true);
            scoreTextPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        }

        @Override
        public void prepare(ChartTransform rectangle) {
            super.prepare(rectangle);
            btPaint.setStrokeWidth(scaledBase);
            scoreTextPaint.setTextSize(10 * density);
            btTextPaint.setTextSize(10 * density);
            scorePoints = new ArrayList<>();
            sleepBestTimes = new ArrayList<>();
            labelPoints2 = new ArrayList<>();
            scores = new ArrayList<>();
            starPadding = scaledBase / 8;
            starRadius = 4 * starPadding;
            baseY = axisY - starPadding;
            starBitmap = BitmapScaler.scale(BitmapFactory.decodeResource(getResources(), R.drawable.sleep_star_top), starRadius);
            // Converts the top margin from pixels into a share of the view height times 100, so
            // the band heights are lowered by that amount.
            float offsetY = topMarginDp * density / getHeight() * 100;
            // Band step is a fifth of 1.1 × maxY; for maxY 100, a 810 px view and density 3,
            // offsetY is 10 and the bands become y90 = 90, v1081 = 68, v85 = 46 and v919 = 24.
            float topY = (maxY + maxY / 10) / 5;
            float v1081 = maxY - topY - offsetY;
            float v919 = maxY - topY * 3 - offsetY;
            float v85 = maxY - topY * 2 - offsetY;
            float y90 = maxY - offsetY;
            if (sleepItems != null && !sleepItems.isEmpty()) {
                int count = sleepItems.size();
                for (int i = 0; i < count; i++) {
                    StatisticsSleepItemEntity sleepItem = sleepItems.get(i);
                    float x = startX + labelSpacing * i;
                    float score = sleepItem.getScore();
                    float scoreHeight;
                    // Scores 91 and up go to the top band, 85–90 to the second, 80–84 to the
                    // third, and 1–79 to the lowest; zero or negative scores get height 0.
                    if (score >= 91) {
                        scoreHeight = y90;
                    } else if (score < 80 && score > 0) {
                        scoreHeight = v919;
                    } else if (score >= 80 && score <= 84) {
                        scoreHeight = v85;
                    } else if (score >= 85 && score <= 90) {
                        scoreHeight = v1081;
                    } else {
                        scoreHeight = 0;
                    }
                    scores.add(i, score);
                    scorePoints.add(new PointF(x, scoreHeight));
                    sleepBestTimes.add(sleepItem.getSleepBestTime());
                }
            } else {
                // With no sleep items, dayCount zero scores are laid out so the empty slots still
                // show.
                for (int i = 0; i < dayCount; i++) {
                    float x = startX + labelSpacing * i;
                    scores.add(i, 0f);
                    scorePoints.add(new PointF(x, 0));
                    sleepBestTimes.add(0);
                }
            }
            StringBuilder labelStr = new StringBuilder();
            for (String label : scoreLabels) {
                labelStr.append(label);
            }
            Rect rect = new Rect();
            scoreTextPaint.getTextBounds(labelStr.toString(), 0, labelStr.length(), rect);
            labelHeight2 = rect.height();
            // The four band names are pinned at logical x 8, in the order of scoreLabels, which
            // must match the order of these heights.
            labelPoints2.add(new PointF(8f, y90));
            labelPoints2.add(new PointF(8f, v1081));
            labelPoints2.add(new PointF(8f, v85));
            labelPoints2.add(new PointF(8f, v919));
            scorePoints = rectangle.mapPoints(scorePoints);
            labelPoints2 = rectangle.mapPoints(labelPoints2);
            if (!scorePoints.isEmpty()) {
                leftBound = scorePoints.get(0).x - starRadius;
                // The right limit for the popup is the chart's right edge, while the left limit is
                // half a bar before the first bar.
                rightBound = rectangle.getBounds().right;
            }
        }

        @Override
        public void draw(Canvas canvas) {
            if (chartArea == null) {
                return;
            }
            canvas.setDrawFilter(drawFilter);
            drawing = true;
            // Band names are drawn first, with their top at the band height.
            for (int i2 = 0; i2 < labelPoints2.size(); i2++) {
                String text = scoreLabels[i2];
                PointF point = labelPoints2.get(i2);
                canvas.drawText(text, point.x, point.y + labelHeight2, scoreTextPaint);
            }
            int selectedIndex = -1;
            for (int i = 0; i < scorePoints.size(); i++) {
                PointF point = scorePoints.get(i);
                float score = scores.get(i);
                if (score >= 91) {
                    barPaint.setColor(shallowSleepColor);
                } else {
                    barPaint.setColor(wakeColor);
                }
                if (score == 0) {
                    canvas.drawRect(point.x - starRadius, baseY, point.x + starRadius, axisY, barPaint);
                } else {
                    // Local maxY here is a pixel top for the bar and shadows the field; bars
                    // within one slot width of the axis are raised to that full height.
                    float maxY = point.y;
                    if (Math.abs(axisY - point.y) < scaledBase) {
                        maxY = axisY - scaledBase;
                    }
                    canvas.drawPath(buildRoundRect(point.x - starRadius, maxY, point.x + starRadius, axisY, starRadius, starRadius), barPaint);
                }
                // The star for top scores is placed just below the bar's top edge.
                if (score >= 91) {
                    canvas.drawBitmap(starBitmap, point.x - 2 * starPadding, point.y + 2 * starPadding, starPaint);
                }
                if (selectedPoint != null
                        && selectedPoint.x == point.x
                        && selectedPoint.y == point.y) {
                    selectedIndex = i;
                }
            }
            // The selected label is drawn only after all bars, so no later bar covers it.
            if (selectedIndex >= 0) {
                drawBestTimeLabel(leftBound, rightBound, selectedIndex, selectedPoint, canvas);
            }
            super.draw(canvas);
            drawing = false;
        }

        private void drawBestTimeLabel(float leftBound, float rightBound, int itemIndex, PointF point, Canvas canvas) {
            int bestTime = sleepBestTimes.get(itemIndex);
            // No label is shown for a best time of 0, or when the formatted text is "--" or
            // "00:00".
            if (bestTime == 0) {
                return;
            }
            String timeStr = DateUtils.format(bestTime, "hh:mm", "h:m");
            if (timeStr.equals("--")) {
                return;
            }
            if (timeStr.equals("00:00")) {
                return;
            }
            btTextPaint.getTextBounds(timeStr, 0, timeStr.length(), textRect);
            float bgSize = 17 * density;
            btPaint.setStrokeWidth(bgSize);
            float textWidth = btTextPaint.measureText(timeStr) / 2f;
            float xMax = point.x + textWidth;
            float xMin = point.x - textWidth;
            float offsetX = 0f;
            // The label path is cached on the view and reset before each use, the same way
            // buildRoundRect reuses roundRectPath.
            if (labelPath == null) {
                labelPath = new Path();
            } else {
                labelPath.reset();
            }
            // Same edge shifting as the step label: the pill moves left near rightBound and right
            // near leftBound by a quarter of the text width plus a quarter of bgSize.
            if (xMax + bgSize / 2f >= rightBound) {
                offsetX = -(textWidth / 2 + bgSize / 4);
            } else if (xMin - bgSize / 2 <= leftBound) {
                offsetX = textWidth / 2 + bgSize / 4;
            }

            labelPath.moveTo(point.x - 4 * density, point.y - 6 * density);
            labelPath.lineTo(point.x + 4 * density, point.y - 6 * density);
            labelPath.lineTo(point.x, point.y - 1 * density);
            labelPath.close();
            canvas.drawPath(labelPath, shallowPaint);

            labelRect.set(xMin + offsetX, point.y - bgSize / 2 - 5 * density, xMax + offsetX, point.y - bgSize / 2 - 5 * density);
            canvas.drawRoundRect(labelRect, bgSize, bgSize, btPaint);
            canvas.drawText(timeStr, point.x - textWidth + offsetX, point.y - bgSize / 2 - 5 * density + textRect.height() / 2, btTextPaint);
        }

        @Override
        public boolean onTouch(MotionEvent motionEvent, ChartView chartView) {
            if (drawing) {
                return false;
            }
            touchX = motionEvent.getX();
            touchY = motionEvent.getY();
            // A hit needs the touch within the bar's width and no higher than half a bar width
            // above the bar top; the first matching bar is selected.
            for (PointF point : scorePoints) {
                if (point.x - starRadius <= touchX
                        && point.x + starRadius >= touchX
                        && point.y - starRadius <= touchY) {
                    selectedPoint = point;
                    postInvalidate();
                    return true;
                }
            }
            // A touch that hits no bar clears the selection and is not consumed.
            selectedPoint = null;
            return false;
        }
    }

    /**
     * Path缓存
     */
    private Path roundRectPath;
    /**
     * Shared with drawBestTimeLabel; each path is rebuilt on every use, so a returned path must be
     * drawn before the next call.
     */
    private Path labelPath;


    /**
     * @param left   Left
     * @param top    Top
     * @param right  Right
     * @param bottom Bottom
     * @param rx     X方向 圆角半径 若为负则用默认值0
     * @param ry     Y方向 圆角半径 若为负则用默认值0
     */
    private Path buildRoundRect(float left, float top, float right, float bottom, float rx, float ry) {
        // The one cached path is reset and returned on every call, so a caller must draw it before
        // building the next shape.
        if (roundRectPath == null) {
            roundRectPath = new Path();
        } else {
            roundRectPath.reset();
        }
        if (rx < 0) {
            rx = 0;
        }
        if (ry < 0) {
            ry = 0;
        }
        // Radii are limited to half the width and half the height; for a 60 px wide, 20 px tall
        // bar with radius 30, rx stays 30 and ry drops to 10.
        if (rx > (right - left) / 2) {
            rx = (right - left) / 2;
        }
        if (ry > (bottom - top) / 2) {
            ry = (bottom - top) / 2;
        }
        float widthMinusCorners = (right - left) - (2 * rx);
        float heightMinusCorners = (bottom - top) - (2 * ry);
        // Only the two top corners are rounded: the path runs up the right side, across the top
        // through both curves, down the left side and back along a square bottom.
        roundRectPath.moveTo(right, top + ry);
        roundRectPath.rQuadTo(0, -ry, -rx, -ry);//top-right corner
        roundRectPath.rLineTo(-widthMinusCorners, 0);
        roundRectPath.rQuadTo(-rx, 0, -rx, ry); //top-left corner
        roundRectPath.rLineTo(0, heightMinusCorners);
        roundRectPath.rLineTo(0, ry);
        roundRectPath.rLineTo(right - left, 0);
        roundRectPath.rLineTo(0, -ry);
        roundRectPath.rLineTo(0, -heightMinusCorners);
        roundRectPath.close();
        return roundRectPath;
    }

    public StatisticsChartView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        DisplayMetrics outMetrics = context.getResources().getDisplayMetrics();
        screenWidth = outMetrics.widthPixels;
        density = outMetrics.density;
        // The display metrics are read before loadResources, and the renderers built later rely on
        // density.
        loadResources(context);
    }

    public StatisticsChartView(Context context) {
        this(context, null);
    }

    public StatisticsChartView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void loadResources(Context context) {
        // The static resources are loaded only once; weekdayLabels doubles as the loaded flag.
        if (weekdayLabels != null) {
            return;
        }
        scoreLabels = new String[]{
                context.getString(R.string.excellent),
                context.getString(R.string.good),
                context.getString(R.string.normal),
                context.getString(R.string.poorer),
        };
        weekdayLabels = new String[]{
                context.getString(R.string.monday),
                context.getString(R.string.tuesday),
                context.getString(R.string.wednesday),
                context.getString(R.string.thursday),
                context.getString(R.string.friday),
                context.getString(R.string.saturday),
                context.getString(R.string.sunday),
        };
        // One label per day of a 31-day month: days 1, 5, 10, 15, 20, 25 and 30 are numbered and
        // the rest are dots; shorter months take a leading slice.
        valueLabels = new String[]{
                "1", "·", "·", "·", "5", "·", "·", "·", "·", "10",
                "·", "·", "·", "·", "15", "·", "·", "·", "·", "20",
                "·", "·", "·", "·", "25", "·", "·", "·", "·", "30",
                "·",
        };
        monthNumbers = new String[]{
                "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12",
        };
        wakeColor = getResources().getColor(R.color.wake_sleep_color);
        shallowSleepColor = getResources().getColor(R.color.shallow_sleep_color);
        motionColor = getResources().getColor(R.color.motion_statistics_item);
        motionBgColor = getResources().getColor(R.color.motion_statistics_item_bg);
        scanningColor = getResources().getColor(R.color.scanning_bg);
    }

    public void setDestWith(int destWidth) {
        this.destWidth = destWidth;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width follows destWidth within the parent's limits, and height takes the default size
        // from the measure spec.
        int width = resolveSizeAndState(destWidth, widthMeasureSpec, 0);
        int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    /**
     * Must be called before a show method: the month renderers read dayCount in their
     * constructors, and the chart type picks the renderer.
     */
    public void setData(int dayCount, StatisticsType chartType, int maxY) {
        this.dayCount = dayCount;
        this.chartType = chartType;
        this.maxY = maxY;
    }

    public void setMaxY(float maxY) {
        // Values of zero or below are ignored so the chart keeps its previous range.
        if (maxY <= 0) {
            return;
        }
        this.maxY = maxY;
    }

    private List<MotionItemEntity> motionItems;
    private List<StatisticsSleepItemEntity> sleepItems;

    public void setMotionItems(List<MotionItemEntity> motionItems) {
        this.motionItems = motionItems;
    }

    public void setSleepItems(List<StatisticsSleepItemEntity> sleepItems) {
        this.sleepItems = sleepItems;
    }

    public void setItemsCount(int itemsCount) {
        this.itemCount = itemsCount;
    }

    public void showMotionChart() {
        // maxY itself grows by a tenth on every call, so calling twice without setting it again
        // compounds (10000 becomes 11000, then 12100).
        this.maxY += this.maxY / 10;
        float realMaxY = this.maxY;
        setDestWith(screenWidth);
        // The logical box is 360 units wide, with 10% headroom above the raised maxY and a sixth
        // of it below zero for the axis labels; maxY 10000 gives a top of 12100 and a bottom of
        // about -1833.
        setRect(new RectF(0f, realMaxY + realMaxY / 10, 360, -realMaxY / 6));
        clearLayers();
        // startX must be set before the renderer is added because prepare reads it; chart types
        // other than the three motion types leave no layer after clearLayers.
        switch (chartType) {
            case MOTION_WEEK: {
                startX = 30f;
                addLayer(new MotionWeekRenderer());
                break;
            }
            case MOTION_MONTH: {
                startX = 14.5f;
                addLayer(new MotionMonthRenderer());
                break;
            }
            case MOTION_YEAR: {
                startX = 20.5f;
                addLayer(new MotionYearRenderer());
                break;
            }
        }
        refreshLayers();
    }

    public void showSleepChart() {
        // the sleep chart widens the range locally and leaves maxY unchanged
        float realMaxY = this.maxY + this.maxY / 10;
        setDestWith(screenWidth);
        // The seventh below zero leaves room for the axis labels; with maxY 100 the box runs from
        // 121 down to about -15.7.
        setRect(new RectF(0f, realMaxY + realMaxY / 10, 360, -realMaxY / 7));
        clearLayers();
        // Chart types other than the three sleep types leave the view with no layer after
        // clearLayers.
        switch (chartType) {
            case SLEEP_WEEK: {
                startX = 44f;
                addLayer(new SleepWeekRenderer());
                break;
            }
            case SLEEP_MONTH: {
                startX = 36.5f;
                addLayer(new SleepMonthRenderer());
                break;
            }
            case SLEEP_YEAR: {
                startX = 41f;
                addLayer(new SleepYearRenderer());
                break;
            }
        }
        refreshLayers();
    }

    private class MotionWeekRenderer extends MotionBarRenderer {

        MotionWeekRenderer() {
            labels = weekdayLabels;
            // Seven slots 50 units apart starting at 30 end at 330, inside the 360-unit width.
            labelSpacing = 50f;
            zeroOffset = 20f;
        }
    }

    private class MotionMonthRenderer extends MotionBarRenderer {

        MotionMonthRenderer() {
            // Spacing shrinks as the month grows so the last slot lands near x 345 (14.5 + 30 × 11
            // = 344.5 for 31 days); other day counts leave labels unset.
            if (dayCount == 31) {
                labels = valueLabels;
                labelSpacing = 11f;
            } else if (dayCount == 30) {
                labels = Arrays.copyOfRange(valueLabels, 0, 30);
                labelSpacing = 11.4f;
            } else if (dayCount == 29) {
                labels = Arrays.copyOfRange(valueLabels, 0, 29);
                labelSpacing = 11.8f;
            } else if (dayCount == 28) {
                labels = Arrays.copyOfRange(valueLabels, 0, 28);
                labelSpacing = 12.3f;
            }
            zeroOffset = 5f;
        }
    }

    private class MotionYearRenderer extends MotionBarRenderer {

        MotionYearRenderer() {
            labels = monthNumbers;
            // Twelve months 29 units apart from 20.5 end at 339.5.
            labelSpacing = 29f;
            zeroOffset = 14f;
        }
    }

    private class SleepWeekRenderer extends SleepScoreRenderer {
        SleepWeekRenderer() {
            labels = weekdayLabels;
            labelSpacing = 48f;
            zeroOffset = 20f;
        }
    }

    private class SleepMonthRenderer extends SleepScoreRenderer {
        SleepMonthRenderer() {
            // Sleep months start at 36.5, so the spacing is smaller than in the motion chart; 31
            // days end at 36.5 + 30 × 10.3 = 345.5.
            if (dayCount == 31) {
                labels = valueLabels;
                labelSpacing = 10.3f;
            } else if (dayCount == 30) {
                labels = Arrays.copyOfRange(valueLabels, 0, 30);
                labelSpacing = 10.65517f;
            } else if (dayCount == 29) {
                labels = Arrays.copyOfRange(valueLabels, 0, 29);
                labelSpacing = 11.0357f;
            } else if (dayCount == 28) {
                labels = Arrays.copyOfRange(valueLabels, 0, 28);
                labelSpacing = 11.4444f;
            }
            zeroOffset = 5f;
        }
    }

    private class SleepYearRenderer extends SleepScoreRenderer {
        SleepYearRenderer() {
            labels = monthNumbers;
            // Twelve months from 41 at this spacing end at about 339.
            labelSpacing = 27.0909f;
            zeroOffset = 14f;
        }
    }


}
