/*
 * Supplies four fixed tabs of a user's collections. Each tab is a fragment built eagerly in the
 * constructor and given its tab index and the same user id. The titles array sets both the tab
 * count and the labels, so its order must match the order in which fragments are added.
 */
package efc.net.efcspace.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import efc.net.efcspace.fragment.UserCollectionFragment;
import efc.net.efcspace.fragment.UserCollectionProductFragment;
import efc.net.efcspace.fragment.UserCollectionWxFragment;
import efc.net.efcspace.fragment.UserCollectionZjFragment;

import java.util.ArrayList;

public class UserCollectionPagerAdapter extends FragmentPagerAdapter {
    /**
     * Its length sets getCount and bounds the constructor loop.
     */
    private static final String[] titles = new String[]{"资讯", "企业", "文献", "专家"};

    private ArrayList<Fragment> fragments = new ArrayList<>();

    public UserCollectionPagerAdapter(FragmentManager fm, int userId) {
        super(fm);
        // The index picks the fragment class: 0 news, 1 product, 2 Wx and 3 Zj collection
        // fragments.
        for (int i = 0; i < titles.length; i++) {
            if (i == 0) {
                fragments.add(UserCollectionFragment.newInstance(i, userId));
            } else if (i == 1) {
                fragments.add(UserCollectionProductFragment.newInstance(i, userId));
            } else if (i == 2) {
                fragments.add(UserCollectionWxFragment.newInstance(i, userId));
            } else if (i == 3) {
                fragments.add(UserCollectionZjFragment.newInstance(i, userId));
            }
        }
    }

    @Override
    public Fragment getItem(int position) {
        // Returns a prebuilt instance. FragmentPagerAdapter asks for it only when the fragment is
        // not already in the FragmentManager.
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
