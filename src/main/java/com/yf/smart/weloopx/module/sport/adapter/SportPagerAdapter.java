/*
 * Serves a fixed list of fragments as pager pages: page i is the fragment at index i, and the page
 * count is the list's size, so the list passed in sets both the order and the number of pages.
 */
package com.yf.smart.weloopx.module.sport.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * The detail screen's pages.
 */
public class SportPagerAdapter extends FragmentPagerAdapter {

    private final List<Fragment> fragments;

    public SportPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int i) {
        return fragments.get(i);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
