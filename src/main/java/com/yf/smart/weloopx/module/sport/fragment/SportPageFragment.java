/*
 * Base of the sport detail pages. It builds a scrolling vertical column and takes its record
 * either from the last UpdateFragmentEvent or from a hosting SportDetailView activity. Each time
 * the record changes it clears the column and calls the subclass's render. The fragment is
 * registered on the event bus from construction to onDestroy, so an update can arrive before the
 * view exists; the record is then kept and rendered once onViewCreated runs. addRow is the shared
 * way subclasses append text rows.
 */
package com.yf.smart.weloopx.module.sport.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.yf.lib.event.EventBus;
import com.yf.lib.squareup.otto.Subscribe;
import com.yf.smart.weloopx.module.sport.activity.SportDetailView;
import com.yf.smart.weloopx.module.sport.entity.SportRecord;
import com.yf.smart.weloopx.module.sport.event.UpdateFragmentEvent;
import com.yf.smart.weloopx.util.ViewBitmapUtils;

/**
 * A page of the sport detail screen: a column of rows filled from the record that
 * UpdateFragmentEvent brings (or the screen already holds).
 */
public abstract class SportPageFragment extends Fragment {

    /**
     * The record last received or taken from the activity; it outlives view recreation, since only
     * the view is rebuilt.
     */
    protected SportRecord record;
    /**
     * The column that render fills; null until onCreateView has run.
     */
    protected LinearLayout content;

    public SportPageFragment() {
        // Registered in the constructor so that updates are heard even before any view is created.
        EventBus.getInstance().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        ScrollView scroll = new ScrollView(getContext());
        content = new LinearLayout(getContext());
        content.setOrientation(LinearLayout.VERTICAL);
        scroll.addView(content);
        return scroll;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A record brought by an event takes precedence; the activity's record is only a fallback
        // when none has arrived.
        if (record == null && getActivity() instanceof SportDetailView) {
            record = ((SportDetailView) getActivity()).getSportEntity();
        }
        refresh();
    }

    /**
     * May run before the view exists; refresh then only stores the record until onViewCreated.
     */
    @Subscribe
    public void onUpdate(UpdateFragmentEvent event) {
        record = event.getRecord();
        refresh();
    }

    private void refresh() {
        // Nothing is drawn until the column exists and a record with an activity is present.
        // removeAllViews runs first so repeated updates do not stack pages.
        if (content != null && record != null && record.getActivity() != null) {
            content.removeAllViews();
            render(record);
        }
    }

    protected abstract void render(SportRecord record);

    protected TextView addRow(String text) {
        TextView row = new TextView(getContext());
        // 8 dp converted to pixels, giving 8 dp vertical and 16 dp horizontal padding.
        int pad = (int) (8 * getResources().getDisplayMetrics().density);
        row.setPadding(pad * 2, pad, pad * 2, pad);
        row.setText(text);
        content.addView(row);
        return row;
    }

    /**
     * Captures the page's root view as a bitmap; null while no view exists.
     */
    public Bitmap getSnapshot() {
        return getView() == null ? null : ViewBitmapUtils.captureView(getView());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistered in onDestroy, matching the constructor, so records still arrive between
        // onDestroyView and onDestroy.
        EventBus.getInstance().unregister(this);
    }
}
