/*
 * Supplies a WheelView with its texts by index and holds which index is drawn highlighted.
 * WheelView asks for the count to clamp its current item and for each row's text while drawing.
 */
package com.yf.numberpicker;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/** Texts of a wheel; the selected index is drawn highlighted. */
public class WheelTextAdapter {
    private final Context context;
    private final List<String> items;
    private int selectedIndex = -1;

    public WheelTextAdapter(Context context, List<String> items) {
        this.context = context;
        // A null list becomes an empty one, so the count is 0 and every lookup returns null.
        this.items = items == null ? new ArrayList<String>() : items;
    }

    public Context getContext() {
        return context;
    }

    public int getItemsCount() {
        return items.size();
    }

    public String getItemText(int index) {
        // Out-of-range indexes return null rather than throwing; WheelView relies on this to leave
        // rows above the first item and below the last one blank.
        return index >= 0 && index < items.size() ? items.get(index) : null;
    }

    public void setSelectedIndex(int index) {
        selectedIndex = index;
    }

    /**
     * Starts at -1, which never matches a row index, so no row is highlighted until one is set.
     */
    public int getSelectedIndex() {
        return selectedIndex;
    }
}
