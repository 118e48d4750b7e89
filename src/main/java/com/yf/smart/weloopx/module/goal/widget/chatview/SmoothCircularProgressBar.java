/*
 * Shows an animated circular progress ring by driving a SmoothProgressDrawable that it owns and
 * sizes. In the constructor, styled attributes configure the drawable's stroke, colour arrays,
 * angles, indeterminate mode and maximum. setProgress clamps a value and animates from 0 up to it;
 * every animation frame converts the current value into a progress angle and a gradient offset on
 * the drawable, then invalidates. onSizeChanged forwards the view size as the drawable's bounds
 * and onDraw delegates all painting, so drawable settings used when bounds are set must be in
 * place before the first layout.
 */
package com.yf.smart.weloopx.module.goal.widget.chatview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.yf.smart.weloopx.R;

public class SmoothCircularProgressBar extends View {

    private final String TAG = "SmoothCircularProgressBar";
    private SmoothProgressDrawable drawable;
    private boolean animating = false;
    /**
     * Held so that a new progress call can cancel the running animation.
     */
    private ValueAnimator animator;

    public SmoothCircularProgressBar(Context context, AttributeSet attrs, int style) {
        super(context, attrs, style);
        initDrawable();
        Resources res = context.getResources();
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SmoothCircularProgressBar, style, 0);

        // Index 1 of the styleable array gives the stroke width, 2 px if unset.
        float strokeWidth = a.getDimension(1, 2);
        drawable.setStrokeWidth(strokeWidth);

        // Index 16 goes through the same clamping as setProgress, so inflation starts a 0-to-value
        // animation (0 when unset).
        int mode = a.getInt(16, 0);
        setProgressOnly(mode);
        // Colour attributes are integer-array resource ids. Each array is loaded and handed to the
        // drawable only when an id is given; otherwise that drawable field stays null.
        int resId = a.getResourceId(0, 0);
        if (resId != 0) {
            int[] startColors = res.getIntArray(resId);
            drawable.setStartColors(startColors);
        }
        resId = a.getResourceId(5, 0);
        if (resId != 0) {
            int[] endColors = res.getIntArray(resId);
            drawable.setEndColors(endColors);
        }
        resId = a.getResourceId(2, 0);
        if (resId != 0) {
            int[] trackColors = res.getIntArray(resId);
            drawable.setTrackColors(trackColors);
        }

        if (a.hasValue(17)) {
            drawable.setStartAngle(a.getFloat(
                    17,
                    drawable.getStartAngle()));
        }

        if (a.hasValue(3)) {
            drawable.setSweepAngle(a.getFloat(
                    3,
                    drawable.getSweepAngle()));
        }

        // Read here, before any size change, because the drawable chooses between the plain ring
        // and the dashed arc layout when its bounds are set.
        if (a.hasValue(15)) {
            drawable.setIndeterminate(a.getBoolean(
                    15,
                    false));
        }

        // The maximum sets how many dash periods the indeterminate arc is divided into.
        if (a.hasValue(4)) {
            drawable.setMaxProgress(a.getInt(
                    4,
                    100));
        }
        a.recycle();
    }

    public SmoothCircularProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Reads no attributes, so the drawable keeps its defaults: 2 px stroke, no colours, and a full
     * 360° sweep starting at -90°.
     */
    public SmoothCircularProgressBar(Context context) {
        super(context);
        initDrawable();
    }

    private void initDrawable() {
        drawable = new SmoothProgressDrawable();
    }

    public void setProgress(int progress) {
        setProgressOnly(progress);
    }

    public void setProgressOnly(int progress) {
        // Negative values become 0 and anything 100 or above becomes 110. With a 360° sweep, 110
        // maps to 396°, past the sweep, so the drawable switches to its end colours and draws a
        // full arc.
        if (progress < 0) {
            progress = 0;
        }
        if (progress >= 100) {
            progress = 110;
        }
        animateProgress(progress);
    }


    public void setStartAngle(float startAngle) {
        drawable.setStartAngle(startAngle);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldW, int oldH) {
        super.onSizeChanged(w, h, oldW, oldH);
        // Calls the drawable's bounds hook directly with the full view rectangle; the drawable
        // then fits its circle inside it.
        drawable.onBoundsChange(new Rect(0, 0, w, h));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawable.draw(canvas);
    }

    public void animateProgress(int progress) {
        // A call made while an animation runs cancels it and starts again from 0. The flag is
        // cleared only when an update reports the target value.
        if (animator != null) {
            animator.cancel();
        }
        animating = true;
        final int target = progress;
        // Always counts up from 0 over two seconds at linear speed, whatever the current progress.
        animator = ValueAnimator.ofInt(0, progress);
        animator.setDuration(2000);
        animator.setRepeatCount(0);
        animator.setRepeatMode(ValueAnimator.RESTART);

        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int newProgress = (Integer) animation.getAnimatedValue();
                if (newProgress == target) {
                    animating = false;
                }
                // The value becomes a percentage of the sweep: 50 with a 360° sweep gives 180°.
                float newProgressAngle = newProgress * drawable.getSweepAngle() / 100.0f;
                drawable.setProgressAngle(newProgressAngle);
                drawable.setGradientOffset(quantizeProgress(newProgressAngle));
                invalidate();
            }
        });
        animator.start();
    }

    /**
     * Converts a progress angle to a gradient offset in the range [0..1].
     *
     * @return the gradient offset
     */
    private float quantizeProgress(float progress) {
        // Rounds the angle to the nearest 5° step, rounding up when the remainder exceeds 0.5°,
        // then divides by 72 steps and clamps the result. For example, 183° gives 36 plus 1, so
        // 37/72, about 0.51; 180.4° gives 36/72, exactly 0.5.
        float value = (float) Math.floor(progress / 5);
        if (progress % 5 > 0.5f) {
            value += 1; //roundup
        }
        value = value / (72);
        if (value > 1) {
            value = 1;
        } else if (value < 0) {
            value = 0;
        }
        return value;
    }
}
