/*
 * Draws the image scaled about the view's centre and redraws itself frame after frame, so the
 * picture shrinks from 1.03 to below 0.95, grows back past 1.0 and then stops. The four animation
 * fields are set by resetState, which the constructors and every visibility change call, so the
 * shake plays again each time the view is shown or hidden.
 */
package com.yf.gattlib.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

@SuppressLint("AppCompatCustomView")
public class ShakeImageView extends ImageView {

    private float scale;
    private float scaleStep;
    private PointF pivot;
    private boolean stopped;

    public ShakeImageView(Context context) {
        super(context);
        resetState();
    }

    public ShakeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        resetState();
    }

    public ShakeImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        resetState();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        resetState();
        super.onVisibilityChanged(changedView, visibility);
    }

    private void resetState() {
        this.stopped = false;
        this.scale = 1.03f;
        this.scaleStep = -0.01f;
        this.pivot = new PointF(-1, -1);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A negative x means the pivot is unset; the first draw after a reset fixes it at the
        // centre, using integer halves of the width and height.
        if (pivot.x<0) {
            pivot.x = getWidth()/2;
            pivot.y = getHeight()/2;
        }
        int count = canvas.save();
        canvas.scale(scale, scale, pivot.x, pivot.y);
        super.onDraw(canvas);
        canvas.restoreToCount(count);


        // 缩小到0.95以下后改为放大，放大超过1.0后停止重绘
        if (!stopped) {
            scale+=scaleStep;
        }
        // Trace: steps of 0.01 take the scale from 1.03 to about 0.94 after nine draws, which
        // flips the step to +0.01. Growth then halts once the scale passes 1.0, at about 1.01.
        if (scaleStep <0 && scale<0.95f) {
            scaleStep = 0.01f;
        }
        if (scaleStep>0 && scale>1.0f){
            stopped = true;
            return;
        }
        if (!stopped) {
            postInvalidate();
        }
    }
}
