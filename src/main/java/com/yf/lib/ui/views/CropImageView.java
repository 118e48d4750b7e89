/*
 * Holds the bitmap and a square crop frame kept in the bitmap's own pixel coordinates. resetBitmap
 * sets both, getCropRect hands out a copy, and onDraw maps the frame through the image matrix to
 * outline it over the fitted image.
 */
package com.yf.lib.ui.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Shows a bitmap scaled to fit, with a square crop frame over it (the largest centred square);
 * getCropRect gives the frame in the bitmap's pixels.
 */
public class CropImageView extends ImageView {
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect cropRect = new Rect();
    private Bitmap bitmap;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setColor(Color.WHITE);
        framePaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
    }

    /** Shows bmp; reset puts the frame back to the centred square. */
    public void resetBitmap(Bitmap bmp, boolean reset) {
        bitmap = bmp;
        setImageBitmap(bmp);
        // The frame is kept across bitmaps unless reset is asked for or no frame exists yet. A
        // 400x300 bitmap gives side 300, left 50, top 0, so the frame is (50,0,350,300).
        if (bmp != null && (reset || cropRect.isEmpty())) {
            int side = Math.min(bmp.getWidth(), bmp.getHeight());
            int left = (bmp.getWidth() - side) / 2;
            int top = (bmp.getHeight() - side) / 2;
            cropRect.set(left, top, left + side, top + side);
        }
        invalidate();
    }

    public Rect getCropRect() {
        // Returns a copy, so callers such as CropHelper can clip it in place without moving the
        // frame.
        return new Rect(cropRect);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null || cropRect.isEmpty()) {
            return;
        }
        RectF frame = new RectF(cropRect);
        Matrix matrix = new Matrix(getImageMatrix());
        // The image matrix leaves out the padding, so the padding offset is added after it to land
        // on the drawn image.
        matrix.postTranslate(getPaddingLeft(), getPaddingTop());
        matrix.mapRect(frame);
        canvas.drawRect(frame, framePaint);
    }
}
