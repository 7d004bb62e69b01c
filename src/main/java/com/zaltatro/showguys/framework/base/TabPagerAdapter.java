/*
 * FragmentPagerAdapter over a list of fragments, with an optional parallel list of tab titles. The
 * page count follows the fragment list.
 */
package com.zaltatro.showguys.framework.base;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class TabPagerAdapter extends FragmentPagerAdapter {
    /**
     * setFragments replaces this with the caller's own list, so later changes to that list alter
     * the pages.
     */
    private List<Fragment> fragments = new ArrayList<Fragment>();
    private ArrayList<String>titles;


    public TabPagerAdapter(FragmentManager fm) {
        super(fm);
    }



    public void addFragment(Fragment fragment) {
        fragments.add(fragment);
    }

    public void setFragments(List<Fragment> frags) {
        fragments = frags;
    }

    public void setTitles(ArrayList<String>titles){
        this.titles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles are matched by index. With no titles every tab is blank, and a titles list
        // shorter than the fragment list throws for the extra pages.
        return titles!=null?titles.get(position):"";
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Only delegates to the superclass.
        super.destroyItem(container,position,object);
    }
}
