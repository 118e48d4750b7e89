/*
 * A SeekBar that ignores every touch, so the user cannot drag it; its progress changes only
 * through code.
 */
package com.yf.lib.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

public class YFSeekBar extends SeekBar {
    public YFSeekBar(Context context) {
        super(context);
    }

    public YFSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public YFSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false leaves the touch unconsumed, so it passes on to the parent view.
        return false;
    }
}
