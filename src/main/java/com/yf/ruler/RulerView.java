/*
 * Draws a vertical ruler whose ticks scroll up and down under a fixed arrow at the right edge, and
 * reports the value sitting at the vertical center. setRange stores the range and the tick units,
 * and updateScale turns them into a pixel spacing and a pair of offset limits. All scrolling is
 * kept as one pixel offset counted from an anchor value. Touch drags in onTouchEvent and scroller
 * flings in computeScroll only change that offset and ask for a redraw. drawTicks then clamps the
 * offset, derives the current value from it and calls the listener, using the sizes that onMeasure
 * stored.
 */
package com.yf.ruler;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.OverScroller;

import com.yf.ui.R;

public class RulerView extends View {
    private Paint linePaint, textPaint, tickPaint;
    private OverScroller scroller;
    private int minFlingVelocity;
    /**
     * Value that sat at the center when setRange or updateScale last ran; offset is counted from
     * it, so the shown value is anchorValue plus the offset turned into value units.
     */
    private int anchorValue;

    private float widthPerUnit; //用户设置的每个标记单位

    private int lineColor;
    private int textColor;
    private PaintFlagsDrawFilter drawFilter;

    private int measuredWidth;
    private int measuredHeight;
    private float verticalPadding;
    private float longLineHeight, shortLineHeight;
    private float middleMargin;
    private float arrowSize;
    private int maxValue, minValue;//刻度的最大值最小值

    /**
     * Rewritten by drawTicks on every draw from anchorValue and offset, then passed to the
     * listener.
     */
    private int value;//滑动后当前的真实的刻度值

    /**
     * Pixel limits for offset: maxOffset is the distance up to maxValue and minOffset the negative
     * distance down to minValue, both measured from anchorValue.
     */
    private float minOffset;//刻度线的最大和最小偏移量
    private float maxOffset;

    private float lastY;
    /**
     * Pixels scrolled since the anchor; positive when the ticks were dragged downward, which
     * raises the value.
     */
    private float offset;
    /**
     * ruler view 可以同时支持多种刻度
     */
    private float unitValue; //实际刻度值
    private int subUnitCount; //实际刻度值分为几个单元
    private float unitWidth; //每单元刻度代表的size
    private float unitStep; //实际刻度的单元值

    private float density;
    private float borderSize;
    private float textSize;
    private ValueListener valueListener;

    private VelocityTracker velocityTracker;
    private boolean released = false;

    /**
     * 监听刻度值的变化
     */
    public interface ValueListener {
        void onValueChanged(int value);
    }

    public RulerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        scroller = new OverScroller(context);
        readAttributes(attrs);
    }

    public RulerView(Context context) {
        this(context, null);
    }

    public RulerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void readAttributes(AttributeSet attrs) {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        density = dm.density;
        // Default sizes are given in dp and scaled to pixels by the screen density; the styled
        // attributes below replace them when set.
        verticalPadding = 8 * density;
        longLineHeight = 38 * density;
        shortLineHeight = 19 * density;
        arrowSize = 18 * density;
        borderSize = 38 * density;
        textSize = 17 * density;
        borderSize = 2 * density;
        widthPerUnit = 50 * density;
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.RulerView);
        if (null != a) {
            longLineHeight = a.getDimension(R.styleable.RulerView_ruler_longline_height, longLineHeight);
            shortLineHeight = a.getDimension(R.styleable.RulerView_ruler_shortline_height, shortLineHeight);
            borderSize = a.getDimension(R.styleable.RulerView_ruler_border_size, borderSize);
            textSize = a.getDimension(R.styleable.RulerView_ruler_text_size, textSize);
            textColor = a.getColor(R.styleable.RulerView_ruler_text_color, 0xffffffff);
            widthPerUnit = a.getDimension(R.styleable.RulerView_ruler_width_per_unit, widthPerUnit);
            lineColor = a.getColor(R.styleable.RulerView_ruler_line_color, 0xffffffff);
            // The middle margin default of 10 is used as raw pixels, not scaled by density.
            middleMargin = a.getDimension(R.styleable.RulerView_ruler_middle_margin, 10);
            a.recycle();
        }
        minFlingVelocity = ViewConfiguration.get(getContext()).getScaledMinimumFlingVelocity();
        // Must run after the colors are read, because the paints take the line and text colors
        // when they are built.
        initPaints();
    }

    /**
     * @param min           刻度尺控件最小值
     * @param max           刻度尺控件最大值
     * @param defaultValue  刻度尺初始化中间显示的刻度值
     * @param rulerUnit     刻度尺单位
     * @param rulerStepUnit 刻度尺大刻度单位是小刻度的几倍
     * @param valueListener 监听函数
     */
    public void setRange(int min, int max, int defaultValue, float rulerUnit, int rulerStepUnit, ValueListener valueListener) {
        // Clamps the default value into [min, max] and makes it the anchor with zero offset. A
        // step count of 0 means no sub-ticks: every tick is long, spaced widthPerUnit apart and
        // rulerUnit apart in value. Example: rulerUnit 10 and rulerStepUnit 5 give unitStep 2, so
        // each small tick adds 2 and every fifth tick is long.
        this.minValue = min;
        this.maxValue = max;
        this.value = defaultValue;
        if(defaultValue < min) {
            this.value = min;
        }
        if(defaultValue > max) {
            this.value = max;
        }
        this.anchorValue = value;
        this.offset = 0;
        this.unitValue = rulerUnit;
        this.unitStep = rulerStepUnit == 0 ? 0 : rulerUnit / rulerStepUnit;
        this.subUnitCount = rulerStepUnit;
        this.valueListener = valueListener;
        updateScale();
    }

    private void initPaints() {
        // Turns on anti-aliasing and bitmap filtering for everything drawn on the canvas in
        // onDraw.
        drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        linePaint = new Paint();
        linePaint.setColor(lineColor);
        linePaint.setStrokeWidth(2 * density);
        textPaint = new Paint();
        textPaint.setColor(textColor);
        textPaint.setTextSize(textSize);
        tickPaint = new Paint();
        tickPaint.setColor(lineColor);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(measureWidth(widthMeasureSpec), measureHeight(heightMeasureSpec));
    }

    private int measureWidth(int measureSpec) {
        int mode = MeasureSpec.getMode(measureSpec);
        int size = MeasureSpec.getSize(measureSpec);
        int result = size;
        if (mode != MeasureSpec.EXACTLY) {
            // Without an exact width the view asks for room for a long tick, the arrow, the middle
            // margin and the horizontal padding, shrunk to the parent's limit under AT_MOST.
            result = (int) (longLineHeight + getPaddingLeft() + getPaddingRight() + arrowSize + middleMargin);
            if (mode == MeasureSpec.AT_MOST) result = Math.min(result, size);
        }
        measuredWidth = result;
        return result;
    }

    private int measureHeight(int measureSpec) {
        int mode = MeasureSpec.getMode(measureSpec);
        int size = MeasureSpec.getSize(measureSpec);
        // The natural height is the vertical padding plus two long-tick heights; under EXACTLY the
        // larger of that and the given size is kept, so the view is never shorter than its natural
        // height.
        int result = (int) (verticalPadding + longLineHeight * 2);
        switch (mode) {
            case MeasureSpec.UNSPECIFIED:
                break;
            case MeasureSpec.AT_MOST:
                result = Math.min(result, size);
                break;
            case MeasureSpec.EXACTLY:
                result = Math.max(result, size);
                break;
        }
        // measuredWidth and measuredHeight are what the drawing code reads for its geometry.
        measuredHeight = result;
        return result;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.setDrawFilter(drawFilter);
        // The order sets the layering: border first, then the arrow, then the ticks on top.
        drawBorder(canvas);
        drawIndicator(canvas);
        drawTicks(canvas);
    }

    private void drawBorder(Canvas canvas) {
        // tickPaint is shared with the tick drawing, which changes its stroke width, so the border
        // width is set again on every draw.
        tickPaint.setStrokeWidth(borderSize);
        canvas.drawLine(0, 0, getWidth(), 0, tickPaint);
        canvas.drawLine(0, getHeight(), getWidth(), getHeight(), tickPaint);
        canvas.drawLine(getWidth(), 0, getWidth(), getHeight(), tickPaint);
        canvas.drawLine(0, 0, 0, getHeight(), tickPaint);
    }

    private void drawIndicator(Canvas canvas) {
        linePaint.setColor(lineColor);
        Path path = new Path();
        // A triangle on the right edge, centered vertically and pointing left, with a height of
        // arrowSize; it is filled at low alpha and then outlined at full alpha with the same path.
        path.moveTo(measuredWidth, measuredHeight / 2 - arrowSize / 2);
        path.lineTo(measuredWidth - arrowSize / 2, measuredHeight / 2);
        path.lineTo(measuredWidth, measuredHeight / 2 + arrowSize / 2);
        linePaint.setAlpha(50);
        linePaint.setStyle(Paint.Style.FILL);
        canvas.drawPath(path, linePaint);

        linePaint.setAlpha(255);
        linePaint.setStyle(Paint.Style.STROKE);
        canvas.drawPath(path, linePaint);
    }

    private void drawTicks(Canvas canvas) {
        // The offset is clamped here as well as in the touch and fling code, since a fling step
        // can carry it past a limit.
        if (offset < minOffset) offset = minOffset;
        if (offset > maxOffset) offset = maxOffset;
        // Number of tick spacings that fit in half the height; looping from -count-1 to count+1
        // adds one spare tick at each end.
        int count = (int) (measuredHeight / 2 / getBaseUnitWidth());
        // Turns the pixel offset into value units, cut to an integer. Example with density 1,
        // widthPerUnit 50 and 5 sub-units: the spacing is 10 px and each step is 2, so an offset
        // of 25 px gives 25 / 10 * 2 = 5 and value becomes anchorValue + 5.
        int h = (int) (offset / getBaseUnitWidth() * getBaseUnit());
        // 从中间开始画,当前value
        value = anchorValue + h;
        for (int i = -count - 1; i <= count + 1; i++) {
            // Ticks with negative i sit above the center and carry larger values; values outside
            // [minValue, maxValue] are skipped, so the ruler ends at its limits.
            float tempValue = value - getBaseUnit() * i;//绘制单位的值
            if (tempValue < minValue || tempValue > maxValue) continue; //控制可滑动的最小范围和最大范围
            float y = measuredHeight / 2 + i * getBaseUnitWidth(); //绘制单位的距离
            // Ticks on or beyond the top and bottom edges are not drawn.
            if (y > 0 && y < measuredHeight) {
                if (subUnitCount != 0) {
                    // A tick is long when its value is a whole multiple of unitValue; with
                    // unitValue 10 and step 2, 50 gets a long tick and 52 a short one.
                    if (tempValue % unitValue == 0) drawLongTick(canvas, i, tempValue);
                    else drawShortTick(canvas, i);
                } else {
                    drawLongTick(canvas, i, tempValue);
                }
            }
        }
        // The listener hears from every redraw, so it can get the same value many times in a row.
        notifyListener();
    }

    private void notifyListener() {
        if (null != valueListener) valueListener.onValueChanged(value);
    }

    private void drawShortTick(Canvas canvas, int index) {
        tickPaint.setStrokeWidth(1 * density); //控制小尺子线条粗细
        canvas.drawLine(0, measuredHeight / 2 + index * getBaseUnitWidth(), shortLineHeight, measuredHeight / 2 + index * getBaseUnitWidth(), tickPaint); //绘制小尺子
    }

    private void drawLongTick(Canvas canvas, int index, float tempValue) {
        tickPaint.setStrokeWidth(2 * density); //控制大尺子线条粗细
        canvas.drawLine(0, measuredHeight / 2 + index * getBaseUnitWidth(), longLineHeight, measuredHeight / 2 + index * getBaseUnitWidth(), tickPaint); //绘制大尺子
    }

    /**
     * Pixel spacing between two adjacent ticks, taken from the sub-unit width when sub-ticks are
     * in use.
     */
    private float getBaseUnitWidth() {
        return subUnitCount != 0 ? unitWidth : widthPerUnit;
    }

    /**
     * Value difference between two adjacent ticks, matching getBaseUnitWidth's choice.
     */
    private float getBaseUnit() {
        return subUnitCount != 0 ? unitStep : unitValue;
    }

    /**
     * Recomputes the spacing and the offset limits around the current value. Example: range 0 to
     * 100 with anchor 50, 10 px spacing and step 2 gives maxOffset 50 * 10 / 2 = 250 and minOffset
     * -250.
     */
    private void updateScale() {
        anchorValue = value;
        // A zero unit is replaced by 10 so the offset limits below do not divide by zero when
        // there are no sub-ticks.
        if (unitValue == 0) unitValue = 10;

        if (subUnitCount != 0) {
            unitWidth = widthPerUnit / subUnitCount;
            unitStep = unitValue / subUnitCount;
        }
        maxOffset = (maxValue - anchorValue) * getBaseUnitWidth() / getBaseUnit();
        minOffset = (anchorValue - minValue) * getBaseUnitWidth() / getBaseUnit() * -1;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        float y = event.getY();
        if (velocityTracker == null)
            velocityTracker = VelocityTracker.obtain();
        velocityTracker.addMovement(event);
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                released = false;
                // A new press stops any running fling so the ruler stays under the finger.
                scroller.forceFinished(true);
                break;
            case MotionEvent.ACTION_MOVE:
                released = false;
                float distance = y - lastY;
                //如果是向箭头方向移动，到最小值，则不移动；反之，到最大值则不移动
                if ((offset <= minOffset && distance < 0) || (offset >= maxOffset && distance > 0)) {
                    break;
                }
                // lastY holds the y of the previous event, so distance is the movement since then
                // and the offset follows the finger pixel for pixel.
                offset += distance;
                postInvalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                released = true;
                startFling(event);
                velocityTracker.recycle();
                velocityTracker = null;
                // Returning false for up and cancel skips the lastY update below.
                return false;
        }
        lastY = y;
        return true;
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        if (scroller.computeScrollOffset()) {
            // Each frame adds a fifth of the fling's remaining distance to the offset, so the
            // steps shrink as the scroller nears its end.
            float distance = (scroller.getFinalY() - scroller.getCurrY()) * getScrollFactor();
            // 如果手指没有触摸控件，排除反方向情况下线条的越界移动
            if ((offset <= minOffset && distance < 0) || (offset >= maxOffset && distance > 0)) {
                // At a limit and still heading outward, the offset is snapped onto the limit and
                // no redraw is posted on this branch.
                offset = distance < 0 ? minOffset : maxOffset;
            } else {
                offset += distance;
                if (!scroller.isFinished()) {
                    lastY = scroller.getFinalY();
                    postInvalidate();
                }
            }
        }
    }

    private void startFling(MotionEvent event) {
        // Velocity in pixels per second, capped at 3000; a fling starts only above the platform's
        // minimum fling velocity.
        velocityTracker.computeCurrentVelocity(1000, 3000.0f);
        float velocity = velocityTracker.getYVelocity();

        if (Math.abs(velocity) > minFlingVelocity) {
            // The fling starts at 0 with no vertical limit; computeScroll uses only its distance
            // to the final y, and the offset limits bound the result.
            scroller.fling(0, 0, 0, (int) velocity, 0, 0, Integer.MIN_VALUE, Integer.MAX_VALUE);
        }
    }
    private float getScrollFactor() {
        return 0.2f;
    }
}
