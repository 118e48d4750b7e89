/*
 * ImageView that paints an optional drawable and an optional color on top of its normal image,
 * both read from the OverlayImageView XML attributes. Each is resolved against the view's current
 * drawable state on every draw, so pressed or selected styles change the overlay. The one-argument
 * constructor reads no attributes, so the view then draws like a plain ImageView.
 */
package com.yf.smart.weloopx.module.base.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.yf.smart.weloopx.R;

public class OverlayImageView extends ImageView {

    private ColorStateList overlayColor = null;
    private Drawable overlayDrawable = null;

    public OverlayImageView(final Context context) {
        super(context);
    }

    public OverlayImageView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OverlayImageView(final Context context, final AttributeSet attrs, final int style) {
        super(context, attrs, style);
        final TypedArray a =
                context.obtainStyledAttributes(attrs, R.styleable.OverlayImageView, style, 0);
        overlayDrawable = a.getDrawable(R.styleable.OverlayImageView_overlayDrawable);
        overlayColor = a.getColorStateList(R.styleable.OverlayImageView_overlayColor);
        // Returns the TypedArray to the system; the drawable and color already read stay usable.
        a.recycle();
    }

    @Override
    protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (overlayDrawable != null) {
            // Stretches the overlay across the whole view from its own origin, so it covers the
            // image at any size.
            overlayDrawable.setBounds(0, 0, getRight() - getLeft(), getBottom() - getTop());
        }
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        // The image is drawn first, so the drawable and then the color land on top of it.
        super.onDraw(canvas);
        if (overlayDrawable != null) {
            overlayDrawable.setState(getDrawableState());
            overlayDrawable.draw(canvas);
        }
        if (overlayColor != null) {
            // A state with no matching color gives 0, which is fully transparent, so nothing
            // visible is drawn.
            canvas.drawColor(overlayColor.getColorForState(getDrawableState(), 0));
        }
    }
}
