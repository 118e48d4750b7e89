/*
 * Draws a sideways ruler dial: a band between two arcs over the top of a circle, a fixed
 * triangular pointer in the middle, and value ticks that shift as the user drags or flings
 * sideways. The constructor reads the geometry from XML attributes. Paths and path measures are
 * built on the first draw and reused after that. Touch and fling handling only change scrollOffset
 * and request a redraw; drawTicks turns that angle into the current value relative to the value
 * given to setRange, and reports each change to the listener. setRange must run before the dial
 * can scroll, because it sets the offset limits, which otherwise stay at 0.
 */
package com.yf.ruler;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.OverScroller;

import com.yf.ui.R;

/**
 * All geometry shares a horizontal centre at chordWidth / 2 + borderPadding. The tick circle's
 * centre sits at y = outerRadius + borderPadding, below the measured height, so only a cap of the
 * circle is visible.
 */
public class LinearCircle extends View {

    private int  arcBackgroundColor;
    private float outerRadius;
    private float innerRadius;
    private float longLineHeight;
    private float shortLineHeight;
    /**
     * Added to the measured height, and used as the top edge of the outline arc's oval.
     */
    private float arcPadding            = 4;
    private float longLineWidth;
    private float shortLineWidth;
    private Paint arcLinePaint;
    private Paint indicatorPaint;

    // tick paint
    private Paint    tickPaint;
    private Paint    arcFillPaint;
    private int      lineColor;
    private int      arcAngle;
    private int      startAngle;
    private int      sweepAngle;
    private RectF    outerArcRect;
    private RectF    shortTickArcRect;
    private RectF    longTickArcRect;
    private Path     outerArcPath;
    private Path     shortTickArcPath;
    private Path     longTickArcPath;
    private Path     longTicksPath;
    private Path     shortTicksPath;
    private RectF    arcRect;
    private Path     indicatorPath;
    /**
     * Pixels on each side of the pointer's centre, so the triangle's base is 20 px wide.
     */
    private int      indicatorHalfWidth  = 10;
    private RectF    innerArcRect;
    private Path     innerArcPath;
    private Path     arcPath;
    private PathMeasure outerArcMeasure;
    private PathMeasure shortTickMeasure;
    private PathMeasure longTickMeasure;
    private PathMeasure arcMeasure;
    private PathMeasure innerArcMeasure;
    /**
     * Scratch buffers for one point on the outer arc and one on the matching tick-end arc, reused
     * for every tick.
     */
    private float[]     tickPos             = new float[2];
    private float[]     tickPosOther        = new float[2];
    private float[]     innerStartPos;
    private float[]     innerEndPos;
    private float[]     arcStartPos;
    private float[]     arcEndPos;
    private float       outerArcLength;
    private float       shortTickLength;
    private float       longTickLength;
    private float       arcLength;
    private int         halfTickCount;
    /**
     * Only its running or finished state is read; it times a fling, while computeScroll supplies
     * the movement.
     */
    private OverScroller scroller;
    private float           lastTouchX;
    private float           lastTouchY;
    private int             minFlingVelocity;
    /**
     * Number of slots along the arc. With halfTickCount 9, ticks fill the 17 inner slots, and the
     * two end slots stay empty.
     */
    private int             tickCount = 19;
    /**
     * A value that divides evenly by this gets a long tick; every other value gets a short one.
     */
    private float   tickInterval = 5;
    /**
     * Degrees of scroll per value step, set in readAttributes.
     */
    private float   stepDegrees;
    private Path    gapPath;
    /**
     * Accumulated drag and fling angle in degrees. A positive offset lowers the value, and
     * drawTicks clamps it to [minOffset, maxOffset].
     */
    private float scrollOffset;
    private float minOffset;
    private float maxOffset;
    private long  lastScrollTime      = 0;
    /**
     * Screen position of the view, shifted by the circle-centre offsets on the first touch.
     */
    private int[] location            = new int[2];
    public final int sweepLimit       = 100;
    /**
     * Degrees that computeScroll adds on each frame while a fling runs; its sign follows the
     * horizontal fling velocity.
     */
    private int   flingSpeed;
    private int   minValue            = 16;
    private int   maxValue            = 300;
    /**
     * The value shown when scrollOffset is 0.
     */
    private int   baseValue;
    private int   currentValue;
    private int   borderPadding;
    private boolean mScrolling        = false;

    private VelocityTracker velocityTracker;
    private PaintFlagsDrawFilter drawFilter;
    /**
     * Width of the chord under the outer arc, which is the dial's natural width without padding.
     */
    private int chordWidth;
    private int viewHeight;
    private float indicatorHeight;
    private OnPositionChangeListener positionListener;

    public LinearCircle(Context context) {
        this(context, null);
    }

    public LinearCircle(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LinearCircle(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(attrs);
        initAngles();
        initPaints();
        scroller = new OverScroller(context);
    }

    private void initPaints() {
        drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        if (arcLinePaint == null) {
            arcLinePaint = new Paint();
            arcLinePaint.setAntiAlias(true);
            arcLinePaint.setStrokeWidth(longLineWidth);
            arcLinePaint.setStyle(Paint.Style.STROKE);
            arcLinePaint.setColor(lineColor);
        }
        if (tickPaint == null) {
            tickPaint = new Paint();
            tickPaint.setStyle(Paint.Style.STROKE);
            tickPaint.setStrokeWidth(longLineWidth);
            tickPaint.setColor(lineColor);
            tickPaint.setAntiAlias(true);
        }
        if (arcFillPaint == null) {
            arcFillPaint = new Paint();
            arcFillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            arcFillPaint.setStrokeWidth(shortLineWidth);
            arcFillPaint.setColor(arcBackgroundColor);
            arcFillPaint.setAntiAlias(true);
        }
        if (indicatorPaint == null) {
            indicatorPaint = new Paint();
            indicatorPaint.setColor(lineColor);
            indicatorPaint.setStrokeWidth(shortLineWidth);
            indicatorPaint.setAntiAlias(true);
        }
    }

    private void initAngles() {
        sweepAngle = arcAngle;
        // Android measures angles clockwise from 3 o'clock, so 270 points straight up. With an
        // arcAngle of 70, the arc runs from 235° to 305°, left to right across the top.
        startAngle = 270 - sweepAngle / 2;
    }

    private void readAttributes(AttributeSet attrs) {
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.LinearCircle);
        if (a != null) {
            outerRadius = a.getDimension(R.styleable.LinearCircle_outerRadius, 200f);
            innerRadius = a.getDimension(R.styleable.LinearCircle_innerRadius, 160f);
            longLineHeight = a.getDimension(R.styleable.LinearCircle_longLineHeight, 20f);
            shortLineHeight = a.getDimension(R.styleable.LinearCircle_shortLineHeight, 10f);
            borderPadding = (int) a.getDimension(R.styleable.LinearCircle_borderPadding, 5);
            lineColor = a.getColor(R.styleable.LinearCircle_lineColor, 0xFF1D8FFE);
            arcAngle = a.getInteger(R.styleable.LinearCircle_arcAngle, 70);
            arcBackgroundColor = a.getColor(R.styleable.LinearCircle_arcBackgroundColor, 0x081D8FFE);
            longLineWidth = a.getDimension(R.styleable.LinearCircle_longLineWidth, 3);
            shortLineWidth = a.getDimension(R.styleable.LinearCircle_shortLineWidth, 2);
            a.recycle();
        }
        minFlingVelocity = ViewConfiguration.get(getContext()).getScaledMinimumFlingVelocity();
        // half of the arc angle, in radians
        chordWidth = (int) (Math.sin(arcAngle * Math.PI / 360) * (2 * outerRadius));
        // Height from the top of the outer circle down to the level of the inner arc's ends, plus
        // arcPadding. With the defaults: 200 − 0.819 × 160 + 4 ≈ 72 px.
        viewHeight = (int) (outerRadius - (Math.cos(arcAngle * Math.PI / 360) * innerRadius) + arcPadding);
        // Both operands are ints, so this is integer division: 70 / 19 gives 3, not 3.68.
        stepDegrees = arcAngle / tickCount;
        indicatorHeight = outerRadius - innerRadius - longLineHeight - 25;
    }

    /**
     * Clamps current into [min, max] and makes it the base value. The limits are set so that
     * scrolling to an end lands on min or max. Example with min 16, max 300, current 100 and step
     * 3: minOffset is −600 and maxOffset is 252, and at 252 drawTicks computes a diff of 84,
     * giving 100 − 84 = 16.
     */
    public void setRange(int min, int max, int current, OnPositionChangeListener listener) {
        minValue = min;
        maxValue = max;
        currentValue = current;
        if (current < minValue) currentValue = minValue;
        if (current > maxValue) currentValue = maxValue;
        baseValue = currentValue;
        this.positionListener = listener;
        minOffset = -1 * (maxValue - baseValue) * stepDegrees;
        maxOffset = (baseValue - minValue) * stepDegrees;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.setDrawFilter(drawFilter);
        // The offscreen layer keeps drawArcGap's CLEAR mode from erasing anything behind the view;
        // only this layer's pixels are cleared before it is composited back at restoreToCount.
        int saveCount = canvas.saveLayer(0, 0, canvas.getWidth(), canvas.getHeight(), null, Canvas.ALL_SAVE_FLAG);
        drawIndicator(canvas);
        drawArcs(canvas);
        // The three init calls must come before drawTicks, because it measures the paths they
        // create on its first run. drawArcs must precede drawArcGap, because it creates arcRect
        // and innerArcRect.
        initOuterArc();
        initLongTickArc();
        initShortTickArc();
        drawArcGap(canvas);
        drawTicks(canvas);
        canvas.restoreToCount(saveCount);
    }

    private void drawIndicator(Canvas canvas) {
        // The triangle is built once. Its base lies on the inner arc's top (y = outerRadius −
        // innerRadius) and its apex is offset by indicatorHeight; a filled path closes the open
        // contour itself.
        if (indicatorPath == null) {
            indicatorPath = new Path();
            indicatorPath.moveTo(chordWidth / 2 - indicatorHalfWidth + borderPadding, outerRadius - innerRadius);
            indicatorPath.lineTo(chordWidth / 2 + borderPadding, outerRadius - innerRadius - indicatorHeight);
            indicatorPath.lineTo(chordWidth / 2 + indicatorHalfWidth + borderPadding, outerRadius - innerRadius);
            indicatorPaint.setStyle(Paint.Style.FILL);
        }
        canvas.drawPath(indicatorPath, indicatorPaint);
    }

    private void drawArcs(Canvas canvas) {
        if (arcRect == null) {
            arcPath = new Path();
            // The oval's horizontal centre is chordWidth / 2 + borderPadding, which is 119 with
            // the defaults, the same x as the pointer.
            arcRect = new RectF(0 - (outerRadius - chordWidth / 2), arcPadding,
                    (outerRadius * 2) - (outerRadius - chordWidth / 2) + borderPadding * 2, outerRadius * 2);
            arcPath.addArc(arcRect, startAngle, sweepAngle);
            arcMeasure = new PathMeasure(arcPath, false);

            innerArcPath = new Path();
            // A circle of radius innerRadius centred at y = outerRadius, so its top touches the
            // pointer's base.
            innerArcRect = new RectF(chordWidth / 2 - innerRadius, outerRadius - innerRadius,
                    chordWidth / 2 + innerRadius + borderPadding * 2, outerRadius + innerRadius);
            innerArcPath.addArc(innerArcRect, startAngle, sweepAngle);
            innerArcMeasure = new PathMeasure(innerArcPath, false);

            arcLength = arcMeasure.getLength();
            arcStartPos = new float[2];
            innerStartPos = new float[2];
            arcMeasure.getPosTan(0, arcStartPos, null);
            float len2 = innerArcMeasure.getLength();
            innerArcMeasure.getPosTan(0, innerStartPos, null);
            // Adds the two end segments that join the inner arc's ends to the outline arc's ends,
            // closing the band's outline.
            arcPath.moveTo(innerStartPos[0], innerStartPos[1]);
            arcPath.lineTo(arcStartPos[0], arcStartPos[1]);

            arcEndPos = new float[2];
            innerEndPos = new float[2];
            innerArcMeasure.getPosTan(len2, innerEndPos, null);
            arcPath.moveTo(innerEndPos[0], innerEndPos[1]);
            arcMeasure.getPosTan(1.0f * arcLength, arcEndPos, null);
            arcPath.lineTo(arcEndPos[0], arcEndPos[1]);
        }
        canvas.drawArc(arcRect, startAngle, sweepAngle, false, arcLinePaint);
        canvas.drawArc(innerArcRect, startAngle, sweepAngle, false, arcLinePaint);
        canvas.drawPath(arcPath, arcLinePaint);

        canvas.drawPath(arcPath, arcLinePaint);
        // A quadrilateral from the outer start through both inner ends to the outer end. It is
        // filled with the background colour to cover the band's middle.
        if (gapPath == null) {
            gapPath = new Path();
            gapPath.moveTo(arcStartPos[0], arcStartPos[1]);
            gapPath.lineTo(innerStartPos[0], innerStartPos[1]);
            gapPath.lineTo(innerEndPos[0], innerEndPos[1]);
            gapPath.lineTo(arcEndPos[0], arcEndPos[1]);
        }
        canvas.drawPath(gapPath, arcFillPaint);
    }

    private void initOuterArc() {
        if (outerArcRect == null) {
            outerArcPath = new Path();
            // A true circle of radius outerRadius centred at (chordWidth / 2 + borderPadding,
            // outerRadius + borderPadding); every tick starts on this arc.
            outerArcRect = new RectF(0 - (outerRadius - chordWidth / 2) + borderPadding, borderPadding,
                    (outerRadius * 2) - (outerRadius - chordWidth / 2) + borderPadding, outerRadius * 2 + borderPadding);
            outerArcPath.addArc(outerArcRect, startAngle, sweepAngle);
        }
    }

    private void initLongTickArc() {
        if (longTickArcRect == null) {
            longTickArcPath = new Path();
            // Same centre as outerArcRect, with radius outerRadius − longLineHeight (180 with the
            // defaults). Joining matching fractions of the two arcs gives radial ticks
            // longLineHeight long.
            longTickArcRect = new RectF(outerRadius - (outerRadius - longLineHeight) - (outerRadius - chordWidth / 2) + borderPadding,
                    outerRadius - (outerRadius - longLineHeight) + borderPadding,
                    outerRadius - longLineHeight + outerRadius - (outerRadius - chordWidth / 2) + borderPadding,
                    outerRadius + (outerRadius - longLineHeight) + borderPadding);
            longTickArcPath.addArc(longTickArcRect, startAngle, sweepAngle);
            longTickMeasure = new PathMeasure(longTickArcPath, false);
        }
    }

    private void initShortTickArc() {
        if (shortTickArcRect == null) {
            shortTickArcPath = new Path();
            // Same construction as the long-tick arc, with radius outerRadius − shortLineHeight
            // (190 with the defaults).
            shortTickArcRect = new RectF(outerRadius - (outerRadius - shortLineHeight) - (outerRadius - chordWidth / 2) + borderPadding,
                    outerRadius - (outerRadius - shortLineHeight) + borderPadding,
                    outerRadius - shortLineHeight + outerRadius - (outerRadius - chordWidth / 2) + borderPadding,
                    outerRadius + (outerRadius - shortLineHeight) + borderPadding);
            shortTickArcPath.addArc(shortTickArcRect, startAngle, sweepAngle);
            shortTickMeasure = new PathMeasure(shortTickArcPath, false);
        }
    }

    private void drawArcGap(Canvas canvas) {
        // Fills the outline arc's segment, then clears the inner arc's segment, so the fill
        // remains only in the band between the two arcs.
        canvas.drawArc(arcRect, startAngle, sweepAngle, false, arcFillPaint);
        arcFillPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        // Moving the cleared segment down by the stroke width puts it below the inner arc line
        // drawn in drawArcs, so that line stays.
        innerArcRect.top += longLineWidth;
        innerArcRect.bottom += longLineWidth;
        canvas.drawArc(innerArcRect, startAngle, sweepAngle, false, arcFillPaint);
        // The rect is shared with drawArcs on later frames, so the shift has to be undone.
        innerArcRect.top -= longLineWidth;
        innerArcRect.bottom -= longLineWidth;
        // The paint is reused for the next frame's gap fill, which must draw normally.
        arcFillPaint.setXfermode(null);
    }

    private void drawTicks(Canvas canvas) {
        // Flings can overshoot between frames, so the offset is clamped here before it is turned
        // into a value.
        if (scrollOffset < minOffset) scrollOffset = minOffset;
        if (scrollOffset > maxOffset) scrollOffset = maxOffset;
        // The cast truncates toward zero. With a step of 3, an offset of 7.5 gives a diff of 2
        // (value = base − 2), and −7.5 gives −2 (value = base + 2).
        int diff = (int) (scrollOffset / stepDegrees);
        if (currentValue != baseValue - diff) {
            currentValue = baseValue - diff;
            notifyPositionChanged();
        }
        if (longTicksPath == null) {
            longTicksPath = new Path();
        } else {
            longTicksPath.reset();
        }
        if (shortTicksPath == null) {
            shortTicksPath = new Path();
        } else {
            shortTicksPath.reset();
        }
        // Created here rather than in initOuterArc, and only once, because the lengths never
        // change after the paths are built.
        if (outerArcMeasure == null) {
            outerArcMeasure = new PathMeasure(outerArcPath, false);
            outerArcLength = outerArcMeasure.getLength();
            longTickLength = longTickMeasure.getLength();
            shortTickLength = shortTickMeasure.getLength();
            halfTickCount = tickCount / 2;
        }
        // Ticks sit at fixed slots, with the current value always in the centre slot under the
        // pointer. Scrolling changes which values are drawn, not where the ticks are.
        for (int i = -halfTickCount + 1; i <= halfTickCount - 1; i++) {
            float tickValue = currentValue + i;
            if (tickValue < minValue) continue;
            if (tickValue > maxValue) continue;
            // The slot's fraction of the arc is (9 + i) / 18: i = −8 gives 1/18, i = 0 gives 0.5
            // (the centre), and i = 8 gives 17/18.
            outerArcMeasure.getPosTan(outerArcLength * (halfTickCount + i) / (1.0f * (tickCount - 1)), tickPos, null);
            // Example: with a current value of 98, i = 2 gives 100, so a long tick appears two
            // slots right of the pointer.
            if (tickValue % tickInterval == 0) {
                tickPaint.setStrokeWidth(longLineWidth);
                longTickMeasure.getPosTan(longTickLength * (halfTickCount + i) / (1.0f * (tickCount - 1)), tickPosOther, null);
                longTicksPath.moveTo(tickPos[0], tickPos[1]);
                longTicksPath.lineTo(tickPosOther[0], tickPosOther[1]);
                // Long and short ticks build up in separate paths, so each redraw of a path uses
                // that path's own stroke width.
                canvas.drawPath(longTicksPath, tickPaint);
            } else {
                tickPaint.setStrokeWidth(shortLineWidth);
                shortTickMeasure.getPosTan(shortTickLength * (halfTickCount + i) / (1.0f * (tickCount - 1)), tickPosOther, null);
                shortTicksPath.moveTo(tickPos[0], tickPos[1]);
                shortTicksPath.lineTo(tickPosOther[0], tickPosOther[1]);
                canvas.drawPath(shortTicksPath, tickPaint);
            }
        }
    }

    private void notifyPositionChanged() {
        if (positionListener != null) {
            // This runs from inside onDraw, so the listener is called on the drawing thread and
            // only when the value actually changes.
            positionListener.onPositionChanged(currentValue);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
        // With no exact width, the desired width is the chord plus padding on both sides (229 + 10
        // = 239 with the defaults). AT_MOST caps it at that size, and UNSPECIFIED takes it as is.
        if (widthSpecMode != MeasureSpec.EXACTLY) {
            int desiredWidth = chordWidth + borderPadding * 2;
            if (widthSpecMode == MeasureSpec.AT_MOST) {
                widthSpecSize = Math.min(desiredWidth, widthSpecSize);
            } else {
                widthSpecSize = desiredWidth;
            }
        }
        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);
        if (heightSpecMode != MeasureSpec.EXACTLY) {
            if (heightSpecMode == MeasureSpec.AT_MOST) {
                heightSpecSize = Math.min(viewHeight, heightSpecSize);
            } else {
                heightSpecSize = viewHeight;
            }
        }
        setMeasuredDimension(widthSpecSize, heightSpecSize);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Asked on every event, so scrolling parents never take over a sideways drag on the dial.
        getParent().requestDisallowInterceptTouchEvent(true);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int actionMasked = event.getAction();
        // Only filled on the first touch, while both entries are still 0.
        if (location[0] == 0 && location[1] == 0) {
            getLocationOnScreen(location);
            location[0] += chordWidth / 2 - outerRadius;
            location[1] += outerRadius + borderPadding;
        }
        // Created on the first event and kept until the view is detached. That first event also seeds
        // lastTouchX/Y, so the first move has a reference point.
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
            lastTouchX = event.getRawX();
            lastTouchY = event.getRawY();
        }
        velocityTracker.addMovement(event);
        switch (actionMasked) {
            case MotionEvent.ACTION_DOWN:
                // A new touch stops any running fling. The end of this method then sets lastTouchX
                // to the down point, so the first move is measured from there.
                mScrolling = false;
                scroller.forceFinished(true);
                break;
            case MotionEvent.ACTION_MOVE:
                mScrolling = false;
                // The view's full width maps to the full arc angle. Example: a 12 px drag on a 239
                // px wide view gives 12 / 239 × 70 ≈ 3.5°, a bit more than one 3° step.
                float moveAngle = (event.getRawX() - lastTouchX) / getWidth() * arcAngle;
                // Further movement past a limit is ignored, though the reference point below still
                // advances.
                if ((scrollOffset <= minOffset && moveAngle < 0) || (scrollOffset >= maxOffset && moveAngle > 0))
                    break;
                scrollOffset += moveAngle;
                long time = System.currentTimeMillis();
                // Redraws are limited to moves of at least one degree, the very first move, or
                // moves more than 100 ms after the last redraw.
                if (moveAngle >= 1 || lastScrollTime == 0 || time - lastScrollTime > 100) {
                    lastScrollTime = time;
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Returns before the reference point is updated; the next ACTION_DOWN resets it.
                mScrolling = true;
                startFling(event);
                return false;
        }
        lastTouchX = event.getRawX();
        lastTouchY = event.getRawY();
        return true;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        // The scroller only reports whether the fling is still running. Each frame adds the same
        // flingSpeed and stops at a limit once the offset reaches it moving outward.
        if (scroller.computeScrollOffset()) {
            if (scrollOffset <= minOffset && flingSpeed < 0) {
                scrollOffset = minOffset;
            } else if (scrollOffset >= maxOffset && flingSpeed > 0) {
                scrollOffset = maxOffset;
            } else {
                scrollOffset += flingSpeed;
                if (!scroller.isFinished()) {
                    postInvalidate();
                }
            }
        }
    }

    private void startFling(MotionEvent event) {
        // Velocity in pixels per second, capped at 3000, so flings only start for speeds above
        // 2000 and up to 3000.
        velocityTracker.computeCurrentVelocity(1000, 3000);
        float vX = velocityTracker.getXVelocity();
        if (Math.abs(vX) > 2000) {
            if (vX > 0) {
                // Example: a velocity of 2500 with a minimum fling velocity of 150 gives 2500 /
                // 150 ≈ 16.7, truncated to 16, then 16 / 4 = 4° per frame.
                flingSpeed = (int) (vX / minFlingVelocity) / 4;
            } else {
                flingSpeed = (int) (vX / minFlingVelocity) / 4;
            }
            // The X range is 0 to 0 and the Y range is unbounded. The positions are never read;
            // the call only starts the running state that computeScroll checks.
            scroller.fling(0, 0, (int) vX, (int) velocityTracker.getYVelocity(), 0, 0, Integer.MIN_VALUE, Integer.MAX_VALUE);
            postInvalidate();
        }
    }
    /**
     * Receives the new current value each time scrolling moves it to a different whole step.
     */
    public interface OnPositionChangeListener {
        void onPositionChanged(int position);
    }

}
