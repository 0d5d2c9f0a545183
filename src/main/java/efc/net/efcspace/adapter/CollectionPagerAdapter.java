/*
 * Serves four collection tabs: the constructor builds one fragment per title, passing the tab
 * index to each newInstance, and getItem hands back those prebuilt instances, while the titles
 * array supplies both the page count and the tab labels.
 */
package efc.net.efcspace.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import efc.net.efcspace.fragment.CollectionFragment;
import efc.net.efcspace.fragment.CollectionProductFragment;
import efc.net.efcspace.fragment.CollectionWxFragment;
import efc.net.efcspace.fragment.CollectionZjFragment;

import java.util.ArrayList;

/**
 * The current user's own collections, the same tabs as UserCollectionPagerAdapter.
 */
public class CollectionPagerAdapter extends FragmentPagerAdapter {
    /**
     * getCount and getPageTitle read this array, so it must keep the same length as the fragment
     * list; with a fifth title, getItem(4) would throw IndexOutOfBoundsException.
     */
    private static final String[] titles = new String[]{"资讯", "企业", "文献", "专家"};

    private ArrayList<Fragment> fragments = new ArrayList<>();

    public CollectionPagerAdapter(FragmentManager fm) {
        super(fm);
        // Each fragment gets its tab index as the collection type.
        for (int i = 0; i < titles.length; i++) {
            if (i == 0) {
                fragments.add(CollectionFragment.newInstance(i));
            } else if (i == 1) {
                fragments.add(CollectionProductFragment.newInstance(i));
            } else if (i == 2) {
                fragments.add(CollectionWxFragment.newInstance(i));
            } else if (i == 3) {
                fragments.add(CollectionZjFragment.newInstance(i));
            }
        }
    }

    @Override
    public Fragment getItem(int position) {
        // The same cached instance is returned each time; FragmentPagerAdapter asks for it only
        // when no fragment is yet attached for that position.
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
