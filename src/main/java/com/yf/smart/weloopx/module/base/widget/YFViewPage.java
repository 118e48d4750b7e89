/*
 * ViewPager whose swiping can be switched off by the XML attribute pagingEnabled, which defaults
 * to true. When it is false, both touch hooks return false, so the pager neither steals nor
 * handles touches.
 */
package com.yf.smart.weloopx.module.base.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.yf.smart.weloopx.R;

public class YFViewPage extends ViewPager {

    private boolean pagingEnabled = true;

    /**
     * Reads no attributes, so paging stays enabled.
     */
    public YFViewPage(Context context) {
        super(context);
    }

    public YFViewPage(Context context, AttributeSet attrs) {
        super(context, attrs);


        TypedArray mTypedArray = context.obtainStyledAttributes(attrs, R.styleable.YFViewPage);

        pagingEnabled = mTypedArray.getBoolean(R.styleable.YFViewPage_pagingEnabled,true);

        mTypedArray.recycle();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (this.pagingEnabled) {
            return super.onInterceptTouchEvent(event);
        }

        // Not intercepting leaves touches to child views.
        return  false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (this.pagingEnabled) {
            return super.onTouchEvent(event);
        }

        // Not consuming the event lets it pass back up to the parent.
        return false;
    }
}
