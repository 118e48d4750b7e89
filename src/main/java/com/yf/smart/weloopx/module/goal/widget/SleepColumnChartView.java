/*
 * Parses the graph string into (minute, state) points, maps their minutes to pixels over maxX, and
 * draws each as a column from its start to the next point's start, the last one to the right edge.
 * The pixel list is rebuilt whenever the graph, maxX or the size changes, and stays empty while
 * the view has no width.
 */
package com.yf.smart.weloopx.module.goal.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.View;

import com.yf.lib.util.ParseUtil;
import com.yf.smart.weloopx.R;

import java.util.ArrayList;
import java.util.List;

/**
 * One night's sleep as columns: the graph "[minute, state, minute, state, ...]" gives where each
 * state (0 awake, 1 light, 2 deep) starts; the columns run to the next start or maxX.
 */
public class SleepColumnChartView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int[] colors;
    private final List<PointF> points = new ArrayList<>();
    private final List<PointF> dispPoints = new ArrayList<>();
    private int maxX = 1;

    public SleepColumnChartView(Context context) {
        this(context, null);
    }

    public SleepColumnChartView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SleepColumnChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        colors = new int[]{getResources().getColor(R.color.wake_sleep_color2),
                getResources().getColor(R.color.light_sleep_color), getResources().getColor(R.color.deep_sleep_color)};
    }

    public void setMaxX(int maxX) {
        // Kept at least 1 so the minute-to-pixel division never divides by zero.
        this.maxX = Math.max(1, maxX);
        layoutPoints();
    }

    public void setSleepColumn(String graph) {
        points.clear();
        int[] values = ParseUtil.toIntArray(graph);
        // Values are read in pairs and an odd trailing value is dropped: "0,1,30,2,90,0" gives
        // (0,1), (30,2) and (90,0).
        for (int i = 0; i + 1 < values.length; i += 2) {
            points.add(new PointF(values[i], values[i + 1]));
        }
        layoutPoints();
    }

    /** Minutes per pixel. */
    public float getScale() {
        // NaN before the view is laid out; maxX 480 on a 960 px view gives 0.5.
        return getWidth() == 0 ? Float.NaN : maxX / (float) getWidth();
    }

    /** Where each graph point starts on screen, in the graph's order. */
    public List<PointF> getDispListPoints() {
        // The view's own list, cleared and refilled on each layout.
        return dispPoints;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        layoutPoints();
    }

    private void layoutPoints() {
        dispPoints.clear();
        if (getWidth() == 0) {
            return;
        }
        for (PointF p : points) {
            // With maxX 480 and width 960, minutes 0, 30 and 90 land at x 0, 60 and 180; y keeps
            // the state.
            dispPoints.add(new PointF(p.x / maxX * getWidth(), p.y));
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (int i = 0; i < dispPoints.size(); i++) {
            PointF p = dispPoints.get(i);
            float right = i + 1 < dispPoints.size() ? dispPoints.get(i + 1).x : getWidth();
            // States outside 0 to 2 are clamped; deep (2) fills the full height, light (1) two
            // thirds and awake (0) one third.
            int state = Math.max(0, Math.min(2, (int) p.y));
            paint.setColor(colors[state]);
            float top = getHeight() * (2 - state) / 3f;
            canvas.drawRect(p.x, top, right, getHeight(), paint);
        }
    }
}
