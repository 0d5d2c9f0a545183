package efc.net.efcspace.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import efc.net.efcspace.entity.Channel;
import efc.net.efcspace.fragment.TuiJianFragment;

import java.util.ArrayList;

/**
 * 首页频道：one TuiJianFragment per channel, titled by channelName. Pages are keyed by channel id,
 * so after setFragments a channel keeps its fragment even when it moves to another tab.
 */
public class MainPagerAdapter extends FragmentPagerAdapter {

    private ArrayList<Channel> channels = new ArrayList<>();

    public MainPagerAdapter(FragmentManager fm, ArrayList<Channel> channels) {
        super(fm);
        if (channels != null) {
            this.channels = channels;
        }
    }

    /**
     * Replaces the channel list and refreshes the pager (and the tabs, through the adapter
     * observer).
     */
    public void setFragments(ArrayList<Channel> channels) {
        this.channels = channels != null ? channels : new ArrayList<Channel>();
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        return TuiJianFragment.newInstance(channels.get(position).id);
    }

    @Override
    public int getCount() {
        return channels.size();
    }

    @Override
    public long getItemId(int position) {
        // The fragment tag is built from this id, so a fragment stays with its channel.
        return channels.get(position).id;
    }

    @Override
    public int getItemPosition(Object object) {
        // TuiJianFragment keeps its channel id under "id". A channel still in the list moves to its
        // new index; a removed one is dropped.
        Bundle bundle = ((Fragment) object).getArguments();
        if (bundle != null) {
            int id = bundle.getInt("id");
            for (int i = 0; i < channels.size(); i++) {
                if (channels.get(i).id == id) {
                    return i;
                }
            }
        }
        return POSITION_NONE;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return channels.get(position).channelName;
    }
}
