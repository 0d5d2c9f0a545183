package efc.net.efcspace.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import efc.net.efcspace.entity.Channel;
import efc.net.efcspace.fragment.FaxianFragment;

import java.util.ArrayList;

/**
 * 发现频道：one FaxianFragment per channel, titled by channelName. getCount equals the channel
 * list size, which DiscoverFragemt.setTab relies on.
 */
public class DiscoverPagerAdapter extends FragmentPagerAdapter {

    private ArrayList<Channel> channels = new ArrayList<>();

    public DiscoverPagerAdapter(FragmentManager fm, ArrayList<Channel> channels) {
        super(fm);
        if (channels != null) {
            this.channels = channels;
        }
    }

    @Override
    public Fragment getItem(int position) {
        return FaxianFragment.newInstance(channels.get(position).id);
    }

    @Override
    public int getCount() {
        return channels.size();
    }

    @Override
    public long getItemId(int position) {
        // A new adapter is set on every load; keyed by channel id, each channel finds its
        // existing fragment again instead of the one that was at the same position.
        return channels.get(position).id;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return channels.get(position).channelName;
    }
}
