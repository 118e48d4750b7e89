/*
 * A LinearLayoutManager that never lets its list scroll vertically: the flag it reports starts
 * false and no code in the class changes it.
 */
package com.yf.smart.weloopx.module.sport.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.util.AttributeSet;

public class ClashLinearLayoutManager extends LinearLayoutManager {

    /**
     * Read by canScrollVertically(); false blocks vertical scrolling.
     */
    private boolean verticalScrollable =false;

    public ClashLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public ClashLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public boolean canScrollVertically() {
        return verticalScrollable;
    }
}
