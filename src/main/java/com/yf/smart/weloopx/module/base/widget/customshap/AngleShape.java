/*
 * Fills the view with a four-sided shape whose right or left lower corner is raised, depending on
 * cornerY. onDraw traces top-left, top-right, down the right side, then across to the left side,
 * and the fill closes the path back to the start.
 */
package com.yf.smart.weloopx.module.base.widget.customshap;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.yf.smart.weloopx.R;

/**
 * 有角度的形状
 * 
 * 
 */
public class AngleShape extends BaseShape {

	float cornerX = 1.0f;
	float cornerY = 1.0f;

	public AngleShape(Context context) {
		this(context, null);
	}

	public AngleShape(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public AngleShape(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CustomShape, defStyleAttr, 0);
		cornerX = typedArray.getFloat(1, 1.0f);
		cornerY = typedArray.getFloat(2, 1.0f);
		typedArray.recycle();

		paint.setStyle(Paint.Style.FILL);
		paint.setAntiAlias(true);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.save();
		// Translating by the view's own left and top cancels those offsets, so the rectangle built
		// from getLeft through getBottom lands at local 0..width and 0..height.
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

		Path path = new Path();
		path.moveTo(r.left, r.top);
		path.lineTo(r.right, r.top);
		//右边，从上到下
		//确定右下角位置
		if (cornerY < 1) {
			path.lineTo(r.right, r.top + (r.bottom - r.top) * cornerY);
		} else {
			path.lineTo(r.right, r.bottom);
		}
		//底边，从右到左
		if (cornerY > 1) {
			path.lineTo(r.left, r.top + (r.bottom - r.top) / cornerY);
		} else {
			path.lineTo(r.left, r.bottom);
		}
		canvas.drawPath(path, paint);

		canvas.restore();
	}


}
