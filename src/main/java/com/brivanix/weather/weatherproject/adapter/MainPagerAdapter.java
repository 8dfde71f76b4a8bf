/*
 * Supplies a list of fragments to a ViewPager through FragmentStatePagerAdapter. setData swaps the
 * list and refreshes the pager, while update only swaps it. Because getItemPosition always returns
 * POSITION_NONE, each refresh destroys and recreates every page instead of keeping existing ones.
 */
package com.brivanix.weather.weatherproject.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

public class MainPagerAdapter extends FragmentStatePagerAdapter {
    private ArrayList<Fragment> mFragments = null;

    public MainPagerAdapter(FragmentManager fm, ArrayList<Fragment> list, Context context) {
        super(fm);
        mFragments = list;
    }

    public void setData(ArrayList<Fragment> list) {
        mFragments = list;
        this.notifyDataSetChanged();
    }
    @Override
    public Fragment getItem(int index) {
        // With an empty list this returns null instead of indexing. A null list is not handled
        // here, but getCount returns 0 for it.
        if (mFragments.size() == 0) {
            return null;
        } else {
            return mFragments.get(index);
        }
    }

    @Override
    public int getCount() {
        return null != mFragments ? mFragments.size() : 0;
    }

    public void update(ArrayList<Fragment> list) {
        // No refresh is triggered, so the pager keeps its current pages until the next
        // notifyDataSetChanged.
        mFragments = list;
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return "";
    }
}
