/*
 * Extends ViewPager with a flag that, when off, makes the pager ignore touches, so swipes neither
 * start nor continue a page drag.
 */
package com.yf.smart.weloopx.module.sport.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager whose swiping can be turned off.
 */
public class SportViewPager extends ViewPager {

    /**
     * Defaults to true, so the pager swipes normally until setCanScroll(false).
     */
    private boolean canScroll = true;

    public SportViewPager(Context context) {
        super(context);
    }

    public SportViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCanScroll(boolean canScroll) {
        this.canScroll = canScroll;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false leaves the events to the child views.
        return canScroll && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return canScroll && super.onTouchEvent(ev);
    }
}
