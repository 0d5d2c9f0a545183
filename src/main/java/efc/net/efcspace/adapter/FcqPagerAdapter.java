/*
 * Supplies the three pages of a tabbed pager. Each page is a HotFragment built for one channel id,
 * and each tab title comes from a parallel array at the same index. All fragments are created
 * eagerly in the constructor and returned by position.
 */
package efc.net.efcspace.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import efc.net.efcspace.fragment.HotFragment;

import java.util.ArrayList;

public class FcqPagerAdapter extends FragmentPagerAdapter {


    private static final String[] titles = new String[]{"关注", "热门", "最新"};

    /**
     * Parallel to titles by index: the first page uses 15, the second 13 and the third 14. Both
     * arrays must have the same length.
     */
    private static final int[] chanelIds = new int[]{15,13,14};

    private ArrayList<Fragment> fragments = new ArrayList<>();

    public FcqPagerAdapter(FragmentManager fm) {
        super(fm);
        // Loops over titles.length, so a titles array longer than chanelIds would throw during
        // construction.
        for (int i = 0; i < titles.length; i++) {
            fragments.add(HotFragment.newInstance(chanelIds[i]));
        }
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        // The page count comes from titles, matching the number of fragments built in the
        // constructor.
        return titles.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {

        return titles[position];
    }
}
