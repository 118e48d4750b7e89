/*
 * Fills a circle inside the view using the paint field inherited from the base shape.
 */
package com.yf.smart.weloopx.module.base.widget.customshap;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

/**
 * 圆色
 * 
 * 
 */
public class ColorCircle extends BaseShape {
	public ColorCircle(Context context) {
		this(context, null);
	}

	public ColorCircle(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ColorCircle(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		paint.setStyle(Paint.Style.FILL);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.save();
		// The translate cancels the view's left and top, so the rectangle below falls at local
		// coordinates.
		canvas.translate(-getLeft(), -getTop());

		RectF r = new RectF();
		/** 右 */
		r.right = getRight();
		/** 左 */
		r.left = getLeft();
		/** 顶 */
		r.top = getTop();
		/** 底 */
		r.bottom = getBottom();
		// The radius is half the width and the center is the view's middle, so a view taller than
		// it is wide leaves empty space above and below.
		canvas.drawCircle(r.centerX(), r.centerY(), r.width() / 2, paint);

		canvas.restore();
	}
}
