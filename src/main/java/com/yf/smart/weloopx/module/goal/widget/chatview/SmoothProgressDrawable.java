/*
 * Paints a circular progress indicator as stroked arcs: a track arc, a progress arc whose length
 * is progressAngle, and, in indeterminate mode, a dashed ring with a hard-edged two-colour sweep.
 * Callers set colours and angles through setters and must deliver bounds through onBoundsChange
 * before drawing. That call sets the arc rectangle and the radius and, when indeterminate, builds
 * the dash path and its paint. draw rotates the canvas by startAngle so arcs start near 0° in
 * rotated space, and uses capAngle to pull the round stroke ends inside the arc. Colour arrays of
 * length one paint flat; longer ones become sweep gradients.
 */
package com.yf.smart.weloopx.module.goal.widget.chatview;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.graphics.drawable.Drawable;

public class SmoothProgressDrawable extends Drawable {

    private Paint basePaint;
    private final RectF bounds = new RectF();
    private float sweepAngle = 360;
    private float progressAngle = 360;
    private float startAngle = -90;
    /**
     * Angle in degrees spanned by half the stroke width at the arc radius, kept current by
     * updateCapAngle.
     */
    private float capAngle;
    private int[] startColors;
    private int[] endColors;
    private int[] trackColors;
    private int maxProgress = 100;
    private boolean indeterminate = false;
    /**
     * Fraction of a turn where the indeterminate ring changes from the start colour to the track
     * colour.
     */
    private float gradientOffset = 0;
    private Paint arcPaint;
    private Path path;
    private RectF circleBounds;
    /**
     * Half of the diameter computed in onBoundsChange; also the centre of the indeterminate
     * gradient.
     */
    private float radius = 0;
    private SweepGradient sweepGradient;
    private DashPathEffect dashEffect;

    public SmoothProgressDrawable() {
        basePaint = new Paint();
        basePaint.setAntiAlias(true);
        basePaint.setStyle(Paint.Style.STROKE);
        basePaint.setStrokeCap(Paint.Cap.ROUND);
        setStrokeWidth(2.0f);
        setAlpha(0xFF);
    }

    public void setStrokeWidth(float strokeWidth) {
        basePaint.setStrokeWidth(strokeWidth);
        updateCapAngle();
    }

    public void setStartColors(int[] startColors) {
        this.startColors = startColors;
    }

    public void setEndColors(int[] endColors) {
        this.endColors = endColors;
    }

    public void setTrackColors(int[] trackColors) {
        this.trackColors = trackColors;
    }

    public void setProgressAngle(float progressAngle) {
        this.progressAngle = progressAngle;
    }

    public void setStartAngle(float startAngle) {
        this.startAngle = startAngle;
    }

    public void setSweepAngle(float sweepAngle) {
        this.sweepAngle = sweepAngle;
    }

    public float getSweepAngle() {
        return sweepAngle;
    }

    public float getStartAngle() {
        return startAngle;
    }

    public void setGradientOffset(float gradientOffset) {
        this.gradientOffset = gradientOffset;
    }

    public void setIndeterminate(boolean indeterminate) {
        this.indeterminate = indeterminate;
    }

    public void setMaxProgress(int max) {
        maxProgress = max;
    }

    /**
     * 环形动画
     */
    private void drawIndeterminate(Canvas canvas) {
        // In this mode, startColors and trackColors must each hold at least one colour, since
        // their first entries are read here and in initArc.
        if(!indeterminate) return;

        // Centres the dashed circle on the canvas.
        float tranX = (canvas.getWidth() - circleBounds.width()) / 2;
        float tranY = (canvas.getHeight() - circleBounds.height()) / 2;
        canvas.save();
        canvas.translate(tranX, tranY);

        canvas.rotate(startAngle, circleBounds.centerX(), circleBounds.centerY());
        // This first pass uses the shader already on arcPaint: the track gradient from initArc, or
        // the gradient from the previous draw. The second pass paints over it with a gradient
        // built from the current offset.
        canvas.drawPath(path, arcPaint);

        // Both stops sit at gradientOffset, which gives a hard edge: the sweep is startColors[0]
        // up to that fraction of a turn from the rotated start, and trackColors[0] after it. At an
        // offset of 0.5, half the dashes take the start colour.
        sweepGradient = new SweepGradient(radius, radius, new int[]{ startColors[0], trackColors[0] }, new float[] { gradientOffset, gradientOffset });
        arcPaint.setShader(sweepGradient);
        canvas.drawPath(path, arcPaint);

        canvas.restore();
    }

    @Override
    public void draw(Canvas canvas) {
        float cap = this.capAngle;
        float angle = startAngle % 360;
        float offset = progressAngle;

        drawIndeterminate(canvas);

        // Centres the progress ring on the canvas, since bounds sit at the origin.
        float tranX = (canvas.getWidth() - bounds.width()) / 2;
        float tranY = (canvas.getHeight() - bounds.height()) / 2;

        canvas.save();
        canvas.translate(tranX, tranY);

        // Rotating by startAngle makes every arc below start near 0°; with the default -90° the
        // ring begins at the top.
        canvas.rotate(angle, bounds.centerX(), bounds.centerY());

        // Once the progress angle reaches the sweep, end colours replace start colours and the arc
        // is clamped to the sweep.
        boolean passedHalf = offset >= sweepAngle;
        if (trackColors != null) {
            if (trackColors.length == 1) {
                basePaint.setShader(null);
                basePaint.setColor(trackColors[0]);
            } else {
                // A null positions array spreads the colours evenly around the full turn,
                // regardless of sweepAngle.
                SweepGradient gradient = new SweepGradient(bounds.centerX(), bounds.centerY(), trackColors, null);
                basePaint.setShader(gradient);
            }
            // A full-turn track is drawn without cap trimming; a partial track is shortened by one
            // cap at each end.
            if (sweepAngle >= 360) {
                canvas.drawArc(bounds, cap, sweepAngle, false, basePaint);
            } else {
                canvas.drawArc(bounds, cap, sweepAngle - 2 * cap, false, basePaint);
            }
        }
        int[] colors = passedHalf ? endColors : startColors;
        offset = passedHalf ? sweepAngle : offset;

        if (colors != null && colors.length != 0) {
            // set colors
            if (colors.length == 1) {
                basePaint.setShader(null);
                basePaint.setColor(colors[0]);
            } else {
                SweepGradient gradient = new SweepGradient(bounds.centerX(), bounds.centerY(), colors, null);
                basePaint.setShader(gradient);
            }
        } else {
            // disable
            basePaint.setShader(null);
            basePaint.setColor(Color.TRANSPARENT);
        }
        // draw the progress bar.
        if (offset >= 360) {
            // A full turn skips cap trimming because it has no visible ends.
            canvas.drawArc(bounds, cap, 360, false, basePaint);
        } else if (offset > 0) {
            // The arc runs from cap to offset minus cap, so the round ends land at 0 and at
            // offset. An arc that is too short still draws cap degrees: offset 4° with a 2.87° cap
            // draws 2.87°.
            offset = offset - 2 * cap < 0 ? cap : offset - 2 * cap;
            canvas.drawArc(bounds, cap, offset, false, basePaint);
        }

        canvas.restore();
    }

    private void updateCapAngle() {
        if (bounds.width() > 0.1) {
            // Half the stroke over the radius equals the stroke over the width: a 10 px stroke on
            // a 200 px wide rectangle gives asin(0.05), about 2.87°. Before bounds are set the
            // width is 0, so the cap is 0.
            capAngle = (float) (Math.asin(basePaint.getStrokeWidth() / bounds.width()) * 180 / Math.PI);
        } else {
            capAngle = 0;
        }
    }

    @Override
    public void setAlpha(int alpha) {
        // Alpha and colour filter reach only the track and progress paint, not the indeterminate
        // arc paint.
        basePaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        basePaint.setColorFilter(cf);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);

        // Keeps 7 px plus one stroke free around the circle. A 200 by 240 rectangle with a 10 px
        // stroke gives a diameter of 183 and a radius of 91.5.
        float reserved = 7; // 调整大小
        float strokeWidth = basePaint.getStrokeWidth();
        float diameter = Math.min(bounds.width(), bounds.height()) - strokeWidth - reserved;
        radius = diameter / 2;

        // The arc rectangle is three strokes smaller again (153 px in that example) and is placed
        // at the origin for draw to centre.
        this.bounds.left = 0;
        this.bounds.top =  0;
        this.bounds.right = diameter - strokeWidth * 3;
        this.bounds.bottom = diameter - strokeWidth * 3;

        // The indeterminate flag must already be set here, since it decides whether the dash path
        // is built.
        if (!indeterminate) {
            squareBounds();
        } else {
            initArc(diameter);
        }
        // Recomputed because the cap depends on the new width.
        updateCapAngle();
    }

    private void initArc(float diameter) {
        arcPaint = new Paint();
        arcPaint.setAntiAlias(true);
        arcPaint.setDither(true);
        arcPaint.setStyle(Paint.Style.STROKE);

        circleBounds = new RectF(0, 0, diameter, diameter); // root Circle
        path = new Path();
        path.reset();
        // The path covers sweepAngle degrees on the full-diameter circle, which is larger than the
        // progress ring.
        path.addArc(circleBounds, 0, sweepAngle);
        PathMeasure measure = new PathMeasure(path, true);
        // One dash period per progress unit. In the 183 px example the length is about 574.9,
        // giving 5.75 px per unit with 100 units, drawn as about 0.72 px on and 5.03 px off.
        float distance = measure.getLength() / maxProgress;

        dashEffect = new DashPathEffect(new float[] { distance / 8, distance * 7 / 8 }, distance / 8);

        // The initial shader paints the whole path in the first track colour.
        sweepGradient = new SweepGradient(radius, radius, new int[] { trackColors[0], trackColors[0] }, null);

        // Dashes use half the main stroke width.
        arcPaint.setStrokeWidth(basePaint.getStrokeWidth() / 2);
        arcPaint.setPathEffect(dashEffect);
        arcPaint.setShader(sweepGradient);
    }

    private void squareBounds() {
        // Pads the shorter side so the rectangle becomes square, keeping its origin.
        if (this.bounds.width() > this.bounds.height()) {
            this.bounds.bottom += this.bounds.width() - this.bounds.height();
        } else if (this.bounds.width() < this.bounds.height()) {
            this.bounds.right += this.bounds.height() - this.bounds.width();
        }
    }
}
