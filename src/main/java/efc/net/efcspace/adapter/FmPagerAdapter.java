/*
 * Backs a two-tab pager whose fragments are built once in the constructor and handed out by
 * position. Titles and fragments share one index order, so getCount, read from titles, matches the
 * fragment list.
 */
package efc.net.efcspace.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import efc.net.efcspace.fragment.FmAllFragment;
import efc.net.efcspace.fragment.FmCollectionFragment;

import java.util.ArrayList;

/**
 * FM列表：全部 / 收藏. Both pages get the id of the audio now playing, so they can highlight it.
 */
public class FmPagerAdapter extends FragmentPagerAdapter {

    private static final String[] titles = new String[]{"全部", "收藏"};

    private ArrayList<Fragment> fragments = new ArrayList<>();

    /**
     * fmId is passed to both pages unchanged. FragmentPagerAdapter asks getItem only when no
     * fragment is stored yet for a position.
     */
    public FmPagerAdapter(FragmentManager fm, int fmId) {
        super(fm);
        fragments.add(FmAllFragment.newInstance(fmId));
        fragments.add(FmCollectionFragment.newInstance(fmId));
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }
}
