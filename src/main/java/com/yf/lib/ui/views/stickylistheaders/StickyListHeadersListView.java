package com.yf.lib.ui.views.stickylistheaders;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The sticky list headers library's list, under the package the app's layouts and screens name.
 */
public class StickyListHeadersListView extends se.emilsjolander.stickylistheaders.StickyListHeadersListView {

    public StickyListHeadersListView(Context context) {
        super(context);
    }

    public StickyListHeadersListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StickyListHeadersListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
