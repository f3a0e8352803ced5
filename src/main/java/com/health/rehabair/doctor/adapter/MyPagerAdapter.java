/*
 * Gives a ViewPager a fixed list of fragments and a matching list of tab titles: a page position
 * indexes both lists, and the page count comes from the fragment list only.
 */
package com.health.rehabair.doctor.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pages of fragments with their tab titles, for a ViewPager joined to a TabLayout.
 */
public class MyPagerAdapter extends FragmentPagerAdapter {
    private List<Fragment> mFragmentList;
    private List<String> mTitleList;

    public MyPagerAdapter(FragmentManager fm, List<Fragment> fragmentList, List<String> titleList) {
        // With this behavior only the page on screen is resumed; the other pages stay started, so
        // their onResume runs only when they become current.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        mFragmentList = fragmentList;
        mTitleList = titleList;
    }

    @Override
    public Fragment getItem(int position) {
        return mFragmentList.get(position);
    }

    @Override
    public int getCount() {
        return mFragmentList.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // titleList must be at least as long as fragmentList, or looking up a tab's title throws
        // IndexOutOfBoundsException.
        return mTitleList.get(position);
    }
}
