/*
 * Pager adapter that returns pages from fragments and their titles from titles, by position. The
 * page count is the size of titles, so both lists must line up.
 */
package ej.easyfone.easynote.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

public class FragmentAdapter extends FragmentPagerAdapter {

    private List<String> titles;
    private List<Fragment> fragments;

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return titles.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }

    protected FragmentAdapter() {
        super(null);
    }
}
