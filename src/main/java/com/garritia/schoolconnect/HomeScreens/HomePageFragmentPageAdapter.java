/*
 * Feeds the home screen's pages to a ViewPager from a list of fragments that serve only as
 * argument holders. getItem builds a fresh fragment of the matching class from the listed entry's
 * studentId, and getPageTitle upper-cases the entry's title. Entry 0 must be a HomeFragment, entry
 * 1 a HomeFragmentTwo, entry 2 a HomeFragmentThree, and any later entry a HomeFragment.
 */
package com.garritia.schoolconnect.HomeScreens;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

public class HomePageFragmentPageAdapter extends FragmentPagerAdapter {
    /**
     * Positions index straight into this list, and its size is the page count. The adapter keeps
     * the caller's list itself, not a copy.
     */
    List<Fragment> mList;

    public HomePageFragmentPageAdapter(FragmentManager supportFragmentManager, List<Fragment> mList) {
        super(supportFragmentManager);
        this.mList = mList;
    }


    @Override
    public Fragment getItem(int position) {
        // Returns a new instance rather than the listed fragment, and a missing arguments bundle
        // gives an empty studentId. For example, position 1 reads the HomeFragmentTwo at index 1
        // and returns HomeFragmentTwo.newInstance with that fragment's studentId.
        switch (position) {
            case 0:
                HomeFragment fragment = (HomeFragment) mList.get(position);
                return HomeFragment.newInstance(fragment.getArguments() != null ? fragment.getArguments().getString("studentId") : "");

            case 1:
                HomeFragmentTwo homeFragmentTwo = (HomeFragmentTwo) mList.get(position);
                return HomeFragmentTwo.newInstance(homeFragmentTwo.getArguments() != null ? homeFragmentTwo.getArguments().getString("studentId") : "");
            case 2:
                HomeFragmentThree fragmentThree = (HomeFragmentThree) mList.get(position);
                return HomeFragmentThree.newInstance(fragmentThree.getArguments() != null ? fragmentThree.getArguments().getString("studentId") : "");
        }
        // Any position past 2 is cast to HomeFragment, so later list entries must be of that
        // class.
        HomeFragment fragment = (HomeFragment) mList.get(position);
        return HomeFragment.newInstance(fragment.getArguments() != null ? fragment.getArguments().getString("studentId") : "");
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {

        // A fragment without arguments gets an empty title; otherwise its stored title is
        // upper-cased, so "notices" shows as NOTICES.
        switch (position) {
            case 0:
                HomeFragment fragment = (HomeFragment) mList.get(position);
                if (fragment.getArguments() != null) {
                    return fragment.getArguments().getString("title").toUpperCase();
                }
                return "";
            case 1:
                HomeFragmentTwo homeFragmentTwo = (HomeFragmentTwo) mList.get(position);
                if (homeFragmentTwo.getArguments() != null) {
                    return homeFragmentTwo.getArguments().getString("title").toUpperCase();
                }
                return "";
            case 2:
                HomeFragmentThree fragmentThree = (HomeFragmentThree) mList.get(position);
                if (fragmentThree.getArguments() != null) {
                    return fragmentThree.getArguments().getString("title").toUpperCase();
                }
                return "";
        }
        HomeFragment fragment = (HomeFragment) mList.get(position);
        if (fragment.getArguments() != null) {
            return fragment.getArguments().getString("title").toUpperCase();
        }

        return "";
    }
}
