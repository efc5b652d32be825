/*
 * Keeps an ordered list of AbsBaseFragment pages for a ViewPager. Positions map straight to list
 * indexes for the page, the count and the tab title, and addFrag and clear only change the list.
 */
package com.letv.letvsdk.widget;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * ViewPager 的页面列表，页签标题取各页的 getFragmentTitle()
 */
public class FragAdapter extends FragmentPagerAdapter {

    private ArrayList<AbsBaseFragment> mFragments = new ArrayList<AbsBaseFragment>();

    public FragAdapter(FragmentManager fm) {
        super(fm);
    }

    public void addFrag(AbsBaseFragment fragment) {
        mFragments.add(fragment);
    }

    public void clear() {
        mFragments.clear();
    }

    @Override
    public Fragment getItem(int position) {
        // Position must be between 0 and size - 1, otherwise the list throws.
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mFragments.get(position).getFragmentTitle();
    }
}
