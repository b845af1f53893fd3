/*
 * A FragmentPagerAdapter over a caller-supplied list of fragments. Position i returns the i-th
 * fragment, and the page count is the list size, or zero when the list is null.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.zolo;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

public class GuidePagerAdapter extends FragmentPagerAdapter {
    private List<Fragment> fragments;

    public GuidePagerAdapter(FragmentManager fm, List<Fragment> fragments){
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int i) {
        return this.fragments.get(i);
    }

    @Override
    public int getCount() {
        return this.fragments == null ? 0: this.fragments.size();
    }
}
