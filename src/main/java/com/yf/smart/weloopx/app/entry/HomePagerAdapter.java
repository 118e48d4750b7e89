/*
 * Builds one home tab per entry of MainActivity.tabFragmentClasses, instantiating the Fragment
 * class at each position by reflection.
 */
package com.yf.smart.weloopx.app.entry;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.Log;

/**
 * HomePagerAdapter，主Pager Adapter
 */
public class HomePagerAdapter extends FragmentPagerAdapter {

    public HomePagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        try {
            Log.e("HomePagerAdapter", "  getItem = " + position);
            // newInstance needs an accessible no-argument constructor, and the class at each
            // position must be a Fragment or the cast fails.
            return (Fragment) MainActivity.tabFragmentClasses[position].newInstance();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        // Reached only when reflection failed; the cause has already been printed and is turned
        // into an unchecked error.
        throw new RuntimeException("Impossible");
    }

    @Override
    public int getCount() {
        return MainActivity.tabFragmentClasses.length;
    }

}
