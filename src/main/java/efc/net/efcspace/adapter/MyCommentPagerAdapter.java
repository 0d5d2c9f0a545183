package efc.net.efcspace.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import efc.net.efcspace.fragment.MyCommentFragment;

import java.util.ArrayList;

/**
 * 我的评论, one tab per article category. The tab index is the type MyCommentFragment sends to
 * /center/comment/list, with the same meaning as in the collection tabs: 0 资讯, 1 企业, 2 文献.
 */
public class MyCommentPagerAdapter extends FragmentPagerAdapter {
    /**
     * getCount reads this array, so it must stay the same length as the fragment list.
     */
    private static final String[] titles = new String[]{"资讯", "企业", "文献"};

    private ArrayList<Fragment> fragments = new ArrayList<>();

    public MyCommentPagerAdapter(FragmentManager fm) {
        super(fm);
        for (int i = 0; i < titles.length; i++) {
            fragments.add(MyCommentFragment.newInstance(i));
        }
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
