/*
 * Draws a vertical wheel of adapter texts and turns drags and taps into changes of the current
 * item. Each change goes through setCurrentItem, which clamps the index to the adapter's range and
 * tells the listeners. The view's height is one fixed row height per visible item. Drawing centres
 * the current item in the middle row. Touch state lives in lastY, dragged and moved for the span
 * of one gesture, from down to up.
 */
package com.yf.numberpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel of texts: the current item sits in the middle row, a drag up or down by one
 * row height moves it by one.
 */
public class WheelView extends View {
    private static final int SELECTED_COLOR = 0xFF2E9E5B;
    private static final int NORMAL_COLOR = 0xFF999999;

    private final List<OnWheelChangedListener> changingListeners = new ArrayList<>();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private WheelTextAdapter adapter;
    private int visibleItems = 5;
    private int currentItem;
    /**
     * Drag steps use this fixed 44dp height. Drawing and taps use the measured height divided by
     * visibleItems, which differs when the parent gives a different height.
     */
    private float itemHeight;
    private float lastY;
    private float dragged;
    private boolean moved;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        float density = context.getResources().getDisplayMetrics().density;
        itemHeight = 44 * density;
        textPaint.setTextSize(20 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setVisibleItems(int count) {
        // A count below 1 becomes 1, so the row height never divides by zero. The layout is then
        // redone because the measured height depends on the count.
        visibleItems = Math.max(1, count);
        requestLayout();
    }

    public void setViewAdapter(WheelTextAdapter adapter) {
        this.adapter = adapter;
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        if (adapter == null || adapter.getItemsCount() == 0) {
            return;
        }
        // Clamping means an out-of-range drag or tap stops at the first or last item; for example,
        // with 10 items, index -3 becomes 0 and 12 becomes 9.
        index = Math.max(0, Math.min(adapter.getItemsCount() - 1, index));
        if (index == currentItem) {
            return;
        }
        int old = currentItem;
        currentItem = index;
        invalidate();
        // Listeners are called over a copy, so a listener may add another listener during the
        // callback without a ConcurrentModificationException.
        for (OnWheelChangedListener listener : new ArrayList<>(changingListeners)) {
            listener.onChanged(this, old, currentItem);
        }
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Asks for itemHeight times visibleItems; for example, 5 rows at density 2 ask for 440px.
        // resolveSize lets an exact or smaller parent limit override this.
        int height = resolveSize((int) (itemHeight * visibleItems), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (adapter == null) {
            return;
        }
        float rowHeight = getHeight() / (float) visibleItems;
        // With an odd count the current item sits in the true middle; for example, with 5 rows
        // half is 2 and rows 0 to 4 show items current-2 to current+2.
        int half = visibleItems / 2;
        for (int row = 0; row < visibleItems; row++) {
            int index = currentItem - half + row;
            String text = adapter.getItemText(index);
            if (text == null) {
                continue;
            }
            textPaint.setColor(index == adapter.getSelectedIndex() ? SELECTED_COLOR : NORMAL_COLOR);
            // ascent is negative, so subtracting half of descent plus ascent moves the baseline
            // down until the glyphs are centred on the row's middle.
            float baseline = rowHeight * row + rowHeight / 2 - (textPaint.descent() + textPaint.ascent()) / 2;
            canvas.drawText(text, getWidth() / 2f, baseline, textPaint);
        }
        textPaint.setColor(Color.LTGRAY);
        // The two lines frame the middle row, the one that holds the current item.
        canvas.drawLine(0, rowHeight * half, getWidth(), rowHeight * half, textPaint);
        canvas.drawLine(0, rowHeight * (half + 1), getWidth(), rowHeight * (half + 1), textPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Stops the parent, such as a scrolling container, from taking the drag away from
                // the wheel.
                getParent().requestDisallowInterceptTouchEvent(true);
                lastY = event.getY();
                dragged = 0;
                moved = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                dragged += event.getY() - lastY;
                lastY = event.getY();
                // The cast truncates toward zero, so only whole rows count. For example, at
                // itemHeight 88 a 200px drag down gives 2 steps, leaves 24px carried over and
                // moves the current item back by 2.
                int steps = (int) (dragged / itemHeight);
                if (steps != 0) {
                    moved = true;
                    dragged -= steps * itemHeight;
                    setCurrentItem(currentItem - steps);
                }
                return true;
            case MotionEvent.ACTION_UP:
                // A gesture without a single whole-row step counts as a tap on a row. At 5 rows of
                // 88px, a tap at y=380 hits row 4 and moves the current item by 4-2=+2.
                if (!moved) {
                    float rowHeight = getHeight() / (float) visibleItems;
                    setCurrentItem(currentItem + (int) (event.getY() / rowHeight) - visibleItems / 2);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
