/*
 * Draws a horizontal percentage bar chart, one row per ColumnData: label at the left, a rounded
 * gradient bar over a grey track, the item's share of the total, and a caption at the right edge.
 * setData hands the list to the ColumnRenderer, which computes ratios and adds one point per row
 * at y equal to its index, then sets the data rectangle. The renderer caches those points mapped
 * through the ChartTransform, and sizes text and bars from its scale. draw lays out every row from
 * them.
 */
package com.yf.smart.weloopx.module.base.widget.chartview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.yf.lib.log.Logger;
import com.yf.lib.ui.views.chart.ChartRenderer;
import com.yf.lib.ui.views.chart.ChartTransform;
import com.yf.lib.ui.views.chart.ChartView;
import com.yf.lib.ui.views.chart.PointSeries;
import com.yf.smart.weloopx.module.base.widget.FontLoader;

import java.util.List;

/**
 * 表 准备一个绘制器+图表View
 */

public class ColumnChartView extends ChartView {

    /**
     * ratio is filled in by the renderer as value over the total of all values. The two colours
     * form a left-to-right gradient across the bar.
     */
    public static class ColumnData {
        String label;
        float value;
        float ratio;
        String caption;

        //渐变
        int startColor = Color.parseColor("#0cd80c");
        int endColor = Color.parseColor("#0cd80c");


        public ColumnData(String label, float value, String caption, int startColor, int endColor) {
            this.label = label;
            this.value = value;
            this.caption = caption;
            this.startColor = startColor;
            this.endColor = endColor;
        }
    }

    ColumnRenderer renderer;

    private class ColumnRenderer extends PointSeries implements ChartRenderer {

        private ChartTransform transform;
        private List<PointF> points;
        /**
         * The left margin is counted in whole bar sizes, while gapSlots and rightSlots are counted
         * in half bar sizes.
         */
        private int leftSlots = 4;
        private int rightSlots = 4;
        private int gapSlots = 4;
        private float barSize;
        private List<ColumnData> data;
        private boolean dirty = false;
        private int textSizeDp = 12;
        private float maxValue = 0;
        private Paint barPaint = new Paint();
        private Paint trackPaint;
        private Paint valuePaint;
        private Paint labelPaint;

        RectF barRect;
        RectF trackRect;

        public ColumnRenderer() {
            barPaint.setAntiAlias(true);
            barPaint.setStyle(Paint.Style.FILL);

            trackPaint = new Paint();
            trackPaint.setAntiAlias(true);
            trackPaint.setStyle(Paint.Style.FILL);
            trackPaint.setColor(0xFFEFEFEF);

            valuePaint = new Paint();
            valuePaint.setAntiAlias(true);
            valuePaint.setColor(0xFF757575);
            valuePaint.setTypeface(FontLoader.loadTypeface(ColumnChartView.this.getContext(), "fonts/dincond_bold.otf"));

            labelPaint = new Paint();
            labelPaint.setAntiAlias(true);
            labelPaint.setColor(0xFF757575);

            barRect = new RectF();
            trackRect = new RectF();
        }

        /**
         * Item i gets point (0, i), so rows follow list order. When the total is zero, ratios are
         * left unchanged, so new items keep 0.
         */
        public void setData(List<ColumnData> info) {
            data = info;
            float total = 0;
            for (ColumnData c : info) {
                total += c.value;
                if (c.value > maxValue) {
                    maxValue = c.value;
                }
            }

            clearPoints();
            for (int i = 0; i < info.size(); i++) {
                addPoint(new PointF(0, i));
                ColumnData c = info.get(i);
                if (total != 0) {
                    c.ratio = c.value / total;
                }
            }
        }

        @Override
        public void setTransform(ChartTransform transform) {
            this.transform = transform;
            // draw reads these cached mapped points. barSize equals the text size, so at scale 2
            // both are 24.
            points = transform.mapPoints(getPoints());
            Logger.debug("ColumnChartView", points.toString());
            valuePaint.setTextSize(textSizeDp * transform.getScale());
            labelPaint.setTextSize(textSizeDp * transform.getScale());
            barSize = textSizeDp * transform.getScale();
        }

        @Override
        public void draw(Canvas canvas) {
            RectF bounds = transform.getBounds();
            if (points == null) {
                return;
            }
            if (points.isEmpty()) {
                return;
            }

            if (data == null) {
                return;
            }

            if (data.isEmpty()) {
                return;
            }

            for (int i = 0; i < points.size(); i++) {
                PointF p = points.get(i);
                if (i >= data.size()) {
                    return;
                }
                ColumnData c = data.get(i);
                canvas.drawText(c.label, bounds.left, p.y + barSize / 2, labelPaint);

                String str = null;
                // For non-negative values the ratio lies from 0 to 1. Any ratio strictly between
                // those gets one decimal (0.25 gives "25.0％"), while exactly 0 or 1 gives "0％" or
                // "100％".
                if (c.ratio - (int) (c.ratio) > 0) {
                    str = String.format("%1$.1f％", c.ratio * 100);
                } else {
                    str = String.format("%1$.0f％", c.ratio * 100);
                }

                float valueWidth = valuePaint.measureText(str);
                float captionWidth = valuePaint.measureText(c.caption);

                // The percentage ends two bar sizes plus 10 scaled units left of bounds.right,
                // where the caption ends.
                canvas.drawText(str, bounds.right - valueWidth - gapSlots * (barSize / 2) - transform.getScale() * 10, p.y + barSize / 2, valuePaint);
                canvas.drawText(c.caption, bounds.right - captionWidth, p.y + barSize / 2, valuePaint);

                //计算实际的长度
                float startX = bounds.left + leftSlots * barSize + barSize;

                // With bounds 0 to 600 and barSize 24: startX = 120, endX = 600 - 96 - 48 = 456.
                // Ratio 0.5 gives ratioX = (456 - 120 - 24) * 0.5 + 24 = 180, so the bar spans 120
                // to 300.
                float endX = bounds.right - (gapSlots + rightSlots) * (barSize / 2) - transform.getScale() * 24;
                // A bar is never shorter than barSize, which makes a circle at ratio 0, and it
                // reaches endX at ratio 1.
                float ratioX = (endX - startX - barSize) * c.ratio + barSize;

                barRect.set(startX, p.y - barSize / 2 + 2, startX + ratioX, p.y + barSize / 2 + 2);
                LinearGradient linearGradient = new LinearGradient(barRect.left, barRect.top, barRect.right, barRect.top, c.startColor, c.endColor, Shader.TileMode.MIRROR);
                barPaint.setShader(linearGradient);

                // The track matches the bar's height and start but runs to endX. It is drawn first
                // so the bar covers it.
                trackRect.set(barRect);
                trackRect.right = endX;

                canvas.drawRoundRect(trackRect, barSize / 2, barSize / 2, trackPaint);
                canvas.drawRoundRect(barRect, barSize / 2, barSize / 2, barPaint);
            }
        }

        @Override
        public boolean onTouch(MotionEvent event, ChartView chart) {
            return false;
        }
    }

    public ColumnChartView(Context context) {
        this(context, null);
    }

    public ColumnChartView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColumnChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        renderer = new ColumnRenderer();
        addRenderer(renderer);
    }

    public ColumnChartView setData(List<ColumnData> info) {
        renderer.setData(info);
        // The y range runs from -0.75 to n - 0.25. For 3 rows that is -0.75 to 2.75, leaving 0.75
        // between each end row index and its edge.
        setRect(new RectF(0, info.size() - 0.25f, 1, -0.75f));
        return this;
    }

    public void refresh() {
        redraw();
    }
}
