/*
 * Draws four horizontal bars for the counts of best, good, normal and poor days. setData stores
 * the counts and the maximum, replaces any drawer with a new ChartRenderer and asks for a redraw.
 * prepare turns the logical 360 by 130 layout into pixels, placing each bar end by its share of
 * the maximum and building its day-count text. draw then paints, per row, a label, a full-width
 * background track, the filled bar, a star on the best row and the right-aligned count.
 */
package com.yf.smart.weloopx.module.statistic.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.yf.lib.ui.views.chart.AxisChartView;
import com.yf.lib.ui.views.chart.ChartCoordinates;
import com.yf.lib.ui.views.chart.ChartDrawer;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.util.BitmapScaler;

import java.util.ArrayList;
import java.util.List;

public class SleepDetailChartView extends AxisChartView {
    /**
     * Holds best, good, normal and poor in that order, matching the order of labels.
     */
    private ArrayList<Integer> values = new ArrayList<>();
    private float density;
    /**
     * Divisor for every bar length; the renderer scales value / maxValue onto the 260-unit bar
     * span.
     */
    private int maxValue;

    public SleepDetailChartView(Context context) {
        this(context, null);
    }

    public SleepDetailChartView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SleepDetailChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        density = getResources().getDisplayMetrics().density;
        // labels is static, so it is filled once from the first view's resources and shared by all
        // instances.
        if (labels == null) {
            labels = new String[]{getResources().getString(R.string.excellent),
                    getResources().getString(R.string.good), getResources().getString(R.string.normal),
                    getResources().getString(R.string.poorer)};
        }
        // All coordinates used in prepare are in this 360 by 130 logical space and are mapped to
        // pixels through ChartCoordinates.
        setRect(new RectF(0, 0, 360, 130));
    }

    /**
     * A new renderer is added on each call so that prepare runs again with the new values and
     * maximum.
     */
    public void setData(int best, int good, int normal, int poor, int max) {
        values.clear();
        values.add(best);
        values.add(good);
        values.add(normal);
        values.add(poor);
        maxValue = max;
        clearDrawers();
        addDrawer(new ChartRenderer());
        refreshChart();
    }

    /**
     * Bar span in logical units: bars start at x 48, so a full bar ends at 48 + 260 = 308, the
     * right edge of the background track.
     */
    private float getMaxProgress() {
        return 260f;
    }

    static String[] labels;

    private class ChartRenderer implements ChartDrawer {

        float baseY;

        float textSize;
        Paint starPaint = new Paint();
        Bitmap starBitmap;
        /**
         * Size unit derived from the scaled text size; a bar is 2 units thick, from 4 to 2 units
         * above its row's text baseline.
         */
        float unit;
        PointF leftPoint = new PointF(), rightPoint = new PointF(), endPoint = new PointF(), iconPoint = new PointF();
        PointF origin = new PointF();
        List<PointF> points;
        Paint bgPaint = new Paint();
        Paint wakePaint, shallowPaint, textPaint, valuePaint, linePaint;
        List<String> labelTexts;
        Rect textBounds = new Rect();
        RectF barRect = new RectF();
        ChartCoordinates layout;

        ChartRenderer() {
            bgPaint.setColor(getResources().getColor(R.color.motion_statistics_item_bg));
            bgPaint.setStyle(Paint.Style.FILL_AND_STROKE);


            wakePaint = new Paint();
            wakePaint.setStyle(Paint.Style.FILL_AND_STROKE);
            wakePaint.setColor(getResources().getColor(R.color.wake_sleep_color));

            shallowPaint = new Paint();
            shallowPaint.setColor(getResources().getColor(R.color.shallow_sleep_color));
            shallowPaint.setStyle(Paint.Style.FILL_AND_STROKE);

            textPaint = new Paint();
            textPaint.setAntiAlias(true);
            textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            textPaint.setColor(getResources().getColor(R.color.item_txt_msg));

            valuePaint = new Paint();
            valuePaint.setAntiAlias(true);
            valuePaint.setStrokeWidth(1);
            valuePaint.setStyle(Paint.Style.FILL_AND_STROKE);
            valuePaint.setColor(getResources().getColor(R.color.best_date));

            linePaint = new Paint();
            linePaint.setAntiAlias(true);
            linePaint.setStrokeWidth(1);
            linePaint.setStyle(Paint.Style.FILL_AND_STROKE);
            linePaint.setColor(getResources().getColor(R.color.best_date));
        }

        @Override
        public void prepare(ChartCoordinates layout) {
            this.layout = layout;
            PointF pt = new PointF(0, 0);
            layout.mapPoint(pt, pt);
            baseY = pt.y + density * 0.5f;
            // Text size is scaled with the layout to derive unit, while drawn text uses a fixed 12
            // dp size set below.
            textSize = layout.scale(12);
            unit = textSize / 8f;
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.sleep_star_right);
            // The star bitmap is sized from 4 units, so it scales with the bars.
            starBitmap = BitmapScaler.scale(bitmap, unit * 4f);
            float textPxSize = 12 * density;

            textPaint.setTextSize(textPxSize);
            valuePaint.setTextSize(textPxSize);
            linePaint.setTextSize(textPxSize);
            bgPaint.setStrokeWidth(textPxSize);
            shallowPaint.setStrokeWidth(textPxSize);
            wakePaint.setStrokeWidth(textPxSize);

            StringBuffer sb = new StringBuffer();
            for (String s : labels) {
                sb.append(s);
            }
            textPaint.getTextBounds(sb.toString(), 0, sb.length(), textBounds);

            points = new ArrayList<PointF>();
            labelTexts = new ArrayList<String>(values.size());
            String day = getResources().getString(R.string.unit_day);
            for (int i = 0; i < values.size(); i++) {
                int time = values.get(i);
                // Example: 3 days with a maximum of 7 gives 3 / 7 * 260 ≈ 111.4, so the bar ends
                // at x 159.4; rows sit at y 29, 58, 87 and 116.
                float end = time / (float) maxValue * getMaxProgress();
                PointF pt1 = new PointF(end + 48, 29 * i + 29);
                points.add(pt1);
                String timeString = time + day;
                labelTexts.add(i, timeString);
            }
            // Converts the logical bar end points to pixel positions used by draw.
            points = layout.mapPoints(points);
            // Logical x positions: 48 is where bars start, 346 the right edge of the count text,
            // 14 the row label, 308 the end of the background track.
            this.layout.mapPoint(new PointF(48, 0), leftPoint);
            this.layout.mapPoint(new PointF(346, 0), endPoint);
            this.layout.mapPoint(new PointF(14, 0), iconPoint);
            this.layout.mapPoint(new PointF(308, 0), rightPoint);
        }

        @Override
        public void draw(Canvas canvas) {
            if (layout == null) {
                return;
            }
            if (points == null || points.isEmpty()) {
                return;
            }
            for (int i = 0; i < values.size(); i++) {
                if (i >= points.size()) {
                    break;
                }
                PointF pt = points.get(i);
                canvas.drawText(labels[i], iconPoint.x, pt.y, textPaint);
                // The full-width background track is drawn first so the value bar paints over it.
                barRect.set(leftPoint.x, pt.y - unit * 4f, rightPoint.x, pt.y - unit * 2);
                canvas.drawRoundRect(barRect, unit, unit, bgPaint);
                // The first row (best days) uses the shallow-sleep colour; the other rows use the
                // wake colour.
                Paint barPaint = wakePaint;
                if (i == 0) {
                    barPaint = shallowPaint;
                }
                float ex;
                // A bar ending within 4 units of its start, including a zero value, is drawn as a
                // short stub to left + 2 units instead of its true length.
                if (pt.x == leftPoint.x || pt.x < leftPoint.x + unit * 4f) {
                    ex = leftPoint.x + unit * 2;
                } else {
                    ex = pt.x;
                }
                barRect.set(leftPoint.x, pt.y - unit * 4f, ex, pt.y - unit * 2);
                canvas.drawRoundRect(barRect, unit, unit, barPaint);
                // The star is drawn only on the best row and only when its value moves the bar end
                // off the start, placed 2 units left and 5 units above that end.
                if (i == 0 && pt.x != leftPoint.x) {
                    canvas.drawBitmap(starBitmap, ex - unit * 2f, pt.y - unit * 5f, starPaint);
                }
                String text = labelTexts.get(i);
                float textWidth = valuePaint.measureText(text);
                // The count text is right-aligned so that it ends at the mapped x 346.
                canvas.drawText(text, endPoint.x - textWidth, pt.y, valuePaint);
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event, AxisChartView axisChartView) {
            // The chart handles no touch input.
            return false;
        }
    }
}
