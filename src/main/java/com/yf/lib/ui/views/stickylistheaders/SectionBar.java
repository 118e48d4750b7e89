package com.yf.lib.ui.views.stickylistheaders;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A vertical bar of index letters beside a sticky list: touching a letter scrolls the list to the
 * first item of that section ("#" to the top).
 */
public class SectionBar extends View {

    static final String[] SECTIONS = {"#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private StickyListHeadersListView listView;

    public SectionBar(Context context) {
        this(context, null);
    }

    public SectionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.GRAY);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(12 * context.getResources().getDisplayMetrics().scaledDensity);
    }

    public void setListView(StickyListHeadersListView listView) {
        this.listView = listView;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cell = getHeight() / (float) SECTIONS.length;
        for (int i = 0; i < SECTIONS.length; i++) {
            canvas.drawText(SECTIONS[i], getWidth() / 2f, cell * i + cell * 0.75f, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            int index = (int) (event.getY() / Math.max(1f, getHeight() / (float) SECTIONS.length));
            selectSection(SECTIONS[Math.max(0, Math.min(SECTIONS.length - 1, index))]);
            return true;
        }
        return super.onTouchEvent(event);
    }

    /** Scrolls the list to section; returns the list position chosen, or -1 when there is none. */
    public int selectSection(String section) {
        if (listView == null || !(listView.getAdapter() instanceof SectionIndexer)) {
            return -1;
        }
        int position = ((SectionIndexer) listView.getAdapter()).getPositionForSection(section);
        if (position < 0) {
            return -1;
        }
        // The indexer gives a section's first item index plus one.
        int listPosition = "#".equals(section) ? 0 : position - 1 + listView.getHeaderViewsCount();
        listView.setSelection(listPosition);
        return listPosition;
    }
}
