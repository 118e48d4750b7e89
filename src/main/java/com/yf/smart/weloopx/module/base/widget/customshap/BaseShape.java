/*
 * A view holding a paint whose colour comes from the shapeColor attribute.
 */
package com.yf.smart.weloopx.module.base.widget.customshap;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.yf.smart.weloopx.R;

/**
 * A view that fills one shape with the CustomShape colour.
 */
public class BaseShape extends View {

    /**
     * Protected so subclasses draw their shape with it; only its colour is set here.
     */
    protected Paint paint = new Paint();

    public BaseShape(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Black when shapeColor is unset. The TypedArray is recycled straight after reading, as it
        // is a pooled object.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomShape, defStyleAttr, 0);
        paint.setColor(a.getColor(R.styleable.CustomShape_shapeColor, Color.BLACK));
        a.recycle();
    }
}
