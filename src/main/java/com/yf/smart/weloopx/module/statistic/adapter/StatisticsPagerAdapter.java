/*
 * Supplies one statistics page per position for a single StatisticsType. update sets the type and
 * page count and refreshes. Each page receives a date offset from getDateOffset, and
 * getItemPosition makes every page rebuild after an update.
 */
package com.yf.smart.weloopx.module.statistic.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.yf.smart.weloopx.core.model.entity.statistics.StatisticsType;
import com.yf.smart.weloopx.module.statistic.fragment.StatisticsItemFragment;

public class StatisticsPagerAdapter extends FragmentStatePagerAdapter {

    private int count = 0;
    private StatisticsType type = StatisticsType.MOTION_WEEK;

    private int lastIndex = 0;

    public StatisticsPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public void update(StatisticsType type, int count) {
        this.type = type;
        this.count = count;
        lastIndex = count-1;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public Fragment getItem(int position) {
        return StatisticsItemFragment.newInstance(getDateOffset(position), type);
    }

    public int getDateOffset(int position) {
        // The first and last pages get offset 1, which the item page treats as having no data.
        // With count 5, positions 1, 2 and 3 get -2, -1 and 0.
        return (position == lastIndex || position == 0) ? 1 : -getCount() + position + 2;
    }

    @Override
    public int getItemPosition(Object object) {
        // Returning POSITION_NONE drops every existing page on notifyDataSetChanged, so pages are
        // rebuilt with the new type and offsets.
        return POSITION_NONE;
    }
}
