/*
 * Shows the view's drawable as a circle-cropped image with an optional ring border behind it. The
 * constructor reads border and shadow settings from styled attributes into the border paint. Each
 * onDraw converts the current drawable to a bitmap, scales it to a square whose edge is the
 * canvas's shorter side, and paints it through a shader into a circle drawn over a slightly larger
 * border circle. That edge is stored in size, which onMeasure falls back to when the parent
 * imposes no size, so unconstrained measuring reflects the last drawn frame and is 0 before the
 * first draw.
 */
package com.yf.smart.weloopx.module.goal.widget.chatview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.yf.smart.weloopx.R;

@SuppressLint("AppCompatCustomView")
public class CircularImageView extends ImageView {
    private final String TAG = "CircularImageView";
    /**
     * Edge in pixels of the last drawn square, the smaller of canvas width and height.
     */
    private int size;
    private int borderWidth;
    /**
     * Refreshed from the drawable on every draw; null means nothing is painted.
     */
    private Bitmap sourceBitmap;
    private Paint borderPaint;
    private Paint bitmapPaint;

    public CircularImageView(Context context) {
        this(context, null);
    }

    public CircularImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircularImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        bitmapPaint = new Paint();
        bitmapPaint.setAntiAlias(true);

        borderPaint = new Paint();
        borderPaint.setAntiAlias(true);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircularImageView, defStyle, 0);

        // Attributes are read by their index in the CircularImageView styleable array. Index 0
        // enables the border and defaults to on, so the border is drawn unless it is turned off.
        boolean border = a.getBoolean(0 ,true);
        if (border) {
            // This is 4 dp rounded to whole pixels: density 2.0 gives 8.5, truncated to 8 px. With
            // the border off, borderWidth stays 0, so the border circle has the same radius as the
            // image circle and is covered by it.
            int defaultBorderSize = (int) (4 * getContext().getResources().getDisplayMetrics().density + 0.5f);
            setBorderWidth(a.getDimensionPixelOffset(2 , defaultBorderSize));
            setBorderColor(a.getColor(1, Color.WHITE));
        }

        // Index 3, off by default, adds a drop shadow to the border circle.
        boolean shadow = a.getBoolean(3 ,false);
        if (shadow) {
            enableShadow();
        }

        a.recycle();
    }

    public void setBorderWidth(int width) {
        this.borderWidth = width;
        // A width change can affect layout, hence requestLayout as well as a redraw.
        requestLayout();
        invalidate();
    }

    public void setBorderColor(int color) {
        if (borderPaint != null) {
            borderPaint.setColor(color);
        }
        invalidate();
    }

    public void enableShadow() {
        // The shadow layer is set on the border paint, and the view is switched to a software
        // layer so the shadow is rendered around the circle.
        setLayerType(LAYER_TYPE_SOFTWARE, borderPaint);
        borderPaint.setShadowLayer(4.0f, 0.0f, 2.0f, Color.BLACK);
    }

    @Override
    public void onDraw(Canvas canvas) {
        sourceBitmap = getBitmapFromDrawable(getDrawable());

        if (null != sourceBitmap) {
            // The square edge is the shorter canvas side.
            size = canvas.getWidth();
            if (canvas.getHeight() < size) {
                size = canvas.getHeight();
            }

            // Scaling both sides to that edge stretches a non-square drawable rather than cropping
            // it; false skips bilinear filtering.
            Bitmap size_bitmap = Bitmap.createScaledBitmap(sourceBitmap, size, size, false);
            // The shader maps the scaled bitmap from the canvas origin, so a circle centred in the
            // square shows the middle of the bitmap.
            BitmapShader b = new BitmapShader(size_bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            bitmapPaint.setShader(b);

            // 画出中心边缘圆
            int center = (size - borderWidth * 2) / 2;
            // Both circles are centred near size/2 (integer division), and the border radius
            // exceeds the image radius by borderWidth. With size 100 and borderWidth 4, center is
            // 46 and both circles are centred at 50; the border radius is 46 and the image radius
            // 42, leaving a 4 px ring. The fixed 4 px inset keeps both circles inside the square.
            canvas.drawCircle(borderWidth + center,
                    borderWidth + center,
                    (size - borderWidth * 2) / 2 + borderWidth - 4.0f,
                    borderPaint);
            // 画出中心部分图像
            canvas.drawCircle(borderWidth + center,
                    borderWidth + center,
                    (size - borderWidth * 2) / 2 - 4.0f,
                    bitmapPaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height gets 2 px beyond the width rule; see measureHeight.
        int width = measureWidth(widthMeasureSpec);
        int height = measureHeight(heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    private int measureWidth(int measureSpec) {
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        // AT_MOST is treated like EXACTLY, so the view takes all the space the parent allows.
        if (specMode == MeasureSpec.EXACTLY || specMode == MeasureSpec.AT_MOST) {
            // We were told how big to be
            return specSize;
        }
        // Fall back to the size of the last drawn image
        return size;
    }

    private int measureHeight(int measureSpec) {
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        int result;

        if (specMode == MeasureSpec.EXACTLY || specMode == MeasureSpec.AT_MOST) {
            // We were told how big to be
            result = specSize;
        } else {
            // Fall back to the size of the last drawn image
            result = size;
        }
        // Two extra pixels are added in every mode; for example, an exact 100 px spec measures 102
        // px tall.
        return result + 2;
    }

    /**
     * 将drawable转为bitmap
     *
     * @param drawable
     * @return bitmap
     */
    public Bitmap getBitmapFromDrawable(Drawable drawable) {
        // Non-bitmap drawables are rendered into a new ARGB_8888 bitmap at their intrinsic size on
        // every call. Drawables without a positive intrinsic width and height yield null, so
        // onDraw paints nothing.
        if (drawable == null) {
            return null;
        }
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        Bitmap bitmap = null;
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        if (width > 0 && height > 0) {
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
                    drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
        }
        return bitmap;
    }
}
