package com.sydanix.location.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.sydanix.location.base.BaseFragment;

import java.util.List;

/**
 * The home screen's pages, one fragment each, in the order of the list.
 */
public class HomePagerAdapter extends FragmentPagerAdapter {

    private List<BaseFragment> mFragments;

    public HomePagerAdapter(@NonNull FragmentManager fm, List<BaseFragment> fragments) {
        // Only the page on screen is resumed; the others stay started.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        mFragments = fragments;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }
}
