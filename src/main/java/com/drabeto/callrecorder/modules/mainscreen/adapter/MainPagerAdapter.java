/*
 * Supplies the main ViewPager's pages by instantiating one fragment class per position through its
 * no-argument constructor. Tab titles come from a parallel array set after construction. The
 * adapter also keeps the fragment the pager last made primary.
 */
package com.drabeto.callrecorder.modules.mainscreen.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

public class MainPagerAdapter extends FragmentPagerAdapter {

    private String[] titles;
    private Class<?>[] fragmentClasses;

    private Fragment currentFragment;

    public MainPagerAdapter(FragmentManager fm, Class<?>[] classes) {
        super(fm);
        this.fragmentClasses = classes;
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls this only when the fragment manager has no fragment for the
        // position, so each class is normally instantiated once per page.
        return createFragment(position);
    }

    @Override
    public int getCount() {
        return fragmentClasses.length;
    }

    public void setTitles(String[] titles){
        this.titles = titles;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // setTitles must be called before the tab layout reads titles, with at least getCount
        // entries.
        return titles[position];
    }

    private Fragment createFragment(int position) {
        Fragment fragment = null;
        try {
            // newInstance needs a public no-argument constructor. On any exception the trace is
            // printed and null is returned.
            fragment = (Fragment) fragmentClasses[position].newInstance();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return fragment;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        if (object != null && object instanceof Fragment) {
            currentFragment = (Fragment) object;
        }
    }
}
