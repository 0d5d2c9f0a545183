/*
 * Builds the five search result pages at construction, one fragment per tab title, and gives each
 * the same search key. Tab order is fixed by titles, and getItem returns the prebuilt fragment at
 * that index, so the titles and fragments must stay in the same order and count.
 */
package efc.net.efcspace.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import efc.net.efcspace.fragment.SearchExpertFragment;
import efc.net.efcspace.fragment.SearchFragment;
import efc.net.efcspace.fragment.SearchProductFragment;
import efc.net.efcspace.fragment.SearchUserFragment;
import efc.net.efcspace.fragment.SearchWxFragment;

import java.util.ArrayList;

public class SearchPagerAdapter extends FragmentPagerAdapter{
    private static final String[]titles={"资讯","产品","文献","专家","用户"};
    private ArrayList<Fragment> fragments;
    private String key;
    public SearchPagerAdapter(FragmentManager fm,String key) {
        super(fm);
        this.key=key;
        fragments=new ArrayList<>();
        // In tab order, each page gets a numeric code (1, 2, 3, 6, 5) plus the key. The key is
        // fixed for the adapter's life, so a new search needs a new adapter.
        for (int i = 0; i < titles.length; i++) {
            if (i==0){
                fragments.add(SearchFragment.newInstance(1,this.key));
            }else if (i==1){
                fragments.add(SearchProductFragment.newInstance(2,this.key));
            }else if (i==2){
                fragments.add(SearchWxFragment.newInstance(3,this.key));
            }else if (i==3){
                fragments.add(SearchExpertFragment.newInstance(6,this.key));
            }else if (i==4){
                fragments.add(SearchUserFragment.newInstance(5,this.key));
            }
        }
    }

    @Override
    public Fragment getItem(int i) {
        return fragments.get(i);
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
