/*
 * Hosts a list of chart items and draws them on one canvas. A shared layout object receives the
 * screen density, an optional rectangle and, whenever the view has a size, the padded content
 * area; after it lays itself out, each item updates from it. Items added later appear only after
 * refresh(), which lays out again and invalidates. Drawing and touch go to the items in the order
 * they were added.
 */
package com.yf.lib.ui.views.chart;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.yf.lib.R;

import java.util.ArrayList;
import java.util.List;

public class YFChartView extends View {

    private List<ChartItem> items = new ArrayList<>();
    private ChartLayout layout = new ChartLayout();
    /**
     * Read from the LabelChartView styleable height attribute at construction, defaulting to 0
     * when the attribute is missing.
     */
    float viewHeight = 0;
    float viewWidth = 0;

    public YFChartView(Context context) {
        this(context, null);
    }

    public YFChartView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public YFChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        layout.setDensity(context.getResources().getDisplayMetrics().density);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.LabelChartView);
        viewHeight = a.getDimension(R.styleable.LabelChartView_libyf_label_height, 0);
        a.recycle();
    }

    public void addItem(ChartItem item) {
        this.items.add(item);
    }

    public void setRect(RectF rect) {
        layout.setRect(rect);
    }

    public void clearItems() {
        items.clear();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        relayout(false);
    }

    public void refresh() {
        relayout(true);
        invalidate();
    }

    private void relayout(boolean force) {
        int w = getWidth();
        int h = getHeight();

        // Before the first layout pass the size is 0, so nothing is laid out and the items keep
        // their previous state.
        if (w > 0 && h > 0) {
            layout.setContentRect(
                    new RectF(getPaddingStart() , getPaddingTop(),
                            w - getPaddingEnd() , h - getPaddingBottom()));
            layout.layoutItems();
            for (ChartItem item : items) {
                item.update(layout);
            }
        }
    }
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (ChartItem item : items) {
            item.draw(canvas);
        }
    }
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        for (ChartItem item : items) {
            // The first item that claims the event stops the loop, so items added earlier take
            // priority.
            if (item.onTouch(event, this)) return true;
        }
        return false;
    }

    public float getViewHeight(){
        return viewHeight;
    }

    public float getViewWidth() {
        return viewWidth;
    }
}
