/*
 * Draws a horizontal progress bar: a translucent track over the full view, then a rounded bar from
 * the left edge to progress times the width, filled with a colour gradient. setProgress clamps the
 * share and a sets the colours; each asks for a redraw, and onDraw builds a new gradient on every
 * pass.
 */
package com.yf.smart.weloopx.module.goal.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

/**
 * A rounded bar filled to a share (0 to 1) with a colour gradient over a light track.
 */
public class RoundRectView extends View {

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private int startColor = 0xff888888;
    private int endColor = 0xff888888;
    private float progress;

    public RoundRectView(Context context) {
        this(context, null);
    }

    public RoundRectView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundRectView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        trackPaint.setColor(0x22000000);
    }

    /** Sets the gradient's colours. */
    public void a(int startColor, int endColor) {
        this.startColor = startColor;
        this.endColor = endColor;
        invalidate();
    }

    public void setProgress(float progress) {
        // Clamped so that 1.5 draws a full bar and -0.2 an empty one.
        this.progress = Math.max(0f, Math.min(1f, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Half the height as the corner radius makes both ends of track and bar semicircles.
        float r = getHeight() / 2f;
        rect.set(0, 0, getWidth(), getHeight());
        canvas.drawRoundRect(rect, r, r, trackPaint);
        rect.right = getWidth() * progress;
        // The gradient spans only the filled part, so the bar's tip shows endColor at any
        // progress; the max keeps the gradient's end at least one pixel from its start when
        // progress is 0.
        barPaint.setShader(new LinearGradient(0, 0, Math.max(1, rect.right), 0, startColor, endColor, Shader.TileMode.CLAMP));
        canvas.drawRoundRect(rect, r, r, barPaint);
    }
}
