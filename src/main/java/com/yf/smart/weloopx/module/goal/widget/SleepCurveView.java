/*
 * Parses the graph as (minute, state) pairs and draws them as steps: each minute maps to x over
 * maxX and each state to a height, state 0 at the top and 2 at the bottom of the area above the
 * labels. The curve ends flat at the right edge, and the labels are spread evenly along the
 * bottom.
 */
package com.yf.smart.weloopx.module.goal.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.yf.lib.util.ParseUtil;
import com.yf.smart.weloopx.R;

/**
 * One night's sleep as a stepped curve over minutes (awake on top, deep at the bottom), with the
 * x labels along the bottom.
 */
public class SleepCurveView extends View {

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int maxX = 1;
    private String[] labels = new String[0];
    private int[] graph = new int[0];

    public SleepCurveView(Context context) {
        this(context, null);
    }

    public SleepCurveView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SleepCurveView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(2 * density);
        linePaint.setColor(getResources().getColor(R.color.deep_sleep_color));
        textPaint.setTextSize(12 * density);
        textPaint.setColor(getResources().getColor(R.color.item_txt_msg));
    }

    public void setMaxX(int maxX) {
        this.maxX = Math.max(1, maxX);
        invalidate();
    }

    public void setXLabel(String[] labels) {
        this.labels = labels == null ? new String[0] : labels;
        invalidate();
    }

    public void setSleepCurve(String graph) {
        this.graph = ParseUtil.toIntArray(graph);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float textHeight = textPaint.getTextSize() * 1.5f;
        // The bottom one and a half text sizes are kept for the labels; the curve uses the height
        // above them.
        float h = getHeight() - textHeight;
        Path path = new Path();
        for (int i = 0; i + 1 < graph.length; i += 2) {
            float x = graph[i] / (float) maxX * getWidth();
            float y = h * graph[i + 1] / 2f;
            if (i == 0) {
                path.moveTo(x, y);
            } else {
                // lastY(i) is the height of the previous pair's state, so the line runs flat at
                // the old state up to x and then climbs or drops to the new one.
                path.lineTo(x, path.isEmpty() ? y : lastY(i));
                path.lineTo(x, y);
            }
        }
        if (graph.length >= 2) {
            path.lineTo(getWidth(), h * graph[graph.length - 1] / 2f);
        }
        canvas.drawPath(path, linePaint);
        for (int i = 0; i < labels.length; i++) {
            // The first label starts at 0 and the last ends at the right edge; with width 300 and
            // three 30 px labels they start at 0, 135 and 270.
            float x = labels.length == 1 ? 0 : i * (getWidth() - textPaint.measureText(labels[i])) / (labels.length - 1);
            // The baseline sits a third of a text size above the bottom.
            canvas.drawText(labels[i], x, getHeight() - textPaint.getTextSize() / 3, textPaint);
        }
    }

    private float lastY(int i) {
        // Repeats onDraw's formula for h, so the two must stay the same.
        return (getHeight() - textPaint.getTextSize() * 1.5f) * graph[i - 1] / 2f;
    }
}
