/*
 * Shows the discovery channels as a tabbed pager whose tab strip is styled by hand. The view is
 * inflated once and cached, and the channel list is requested once per fragment instance. A
 * successful response builds the pager adapter, binds the tabs, styles them through setTab,
 * selects the channel flagged isLocate == 1 and saves the list as JSON in SharedPreferences. A
 * failed request rebuilds the same UI from that saved JSON, so the last good list stays usable
 * offline. The channels and adapter fields are shared by both callbacks and by setTab, which reads
 * them by tab index.
 */
package efc.net.efcspace.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidkun.xtablayout.XTabLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jcodecraeer.xrecyclerview.progressindicator.AVLoadingIndicatorView;

import efc.net.efcspace.R;
import efc.net.efcspace.adapter.DiscoverPagerAdapter;
import efc.net.efcspace.application.MyApplication;
import efc.net.efcspace.callback.ChannelListCallback;
import efc.net.efcspace.entity.Channel;
import efc.net.efcspace.entity.ResultChannelList;
import efc.net.efcspace.model.MianModel;
import efc.net.efcspace.utils.LogUtils;
import efc.net.efcspace.utils.MatcherUtils;
import efc.net.efcspace.utils.SharedPreferencesUtils;
import efc.net.efcspace.view.SuperViewPager;

import java.lang.reflect.Type;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Request;

public class DiscoverFragemt extends Fragment {
    private AVLoadingIndicatorView avi;
    private XTabLayout xTabLayout;
    private SuperViewPager viewPager;
    /**
     * Kept across onCreateView calls so a re-created view hierarchy reuses the same inflated
     * layout instead of building and loading it again.
     */
    private View view;
    private DiscoverPagerAdapter adapter;
    /**
     * Set by whichever callback last rebuilt the pager; setTab reads channel names from it by tab
     * index, so it must be the same list the adapter was built from.
     */
    private ArrayList<Channel> channels;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Only the first call inflates, finds the views and starts the request; later calls return
        // the cached view, so loadData runs once per fragment instance.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_discover, container, false);
            initView();
            loadData();
        }

        return view;
    }


    private void initView() {
        avi = (AVLoadingIndicatorView) view.findViewById(R.id.avi);
        xTabLayout = (XTabLayout) view.findViewById(R.id.discover_xtab);
        viewPager = (SuperViewPager) view.findViewById(R.id.discover_vp);
        // The tab strip height is the sum of dip2px(10) and dip2px(50), which leaves room for the
        // selected tab, whose text view setTab sizes from dip2px(50).
        ViewGroup.LayoutParams layoutParams = xTabLayout.getLayoutParams();
        int top = MatcherUtils.dip2px(this.getContext(), 10);
        layoutParams.height = top + MatcherUtils.dip2px(this.getContext(), 50);
        xTabLayout.setLayoutParams(layoutParams);
    }

    private void loadData() {
        // The callback shows the loading indicator in onBefore and hides it in onAfter, so it
        // brackets both the success and the error path.
        MianModel.httpChannelList(getContext(), 2, MyApplication.deviceKye, 0, new ChannelListCallback() {
            @Override
            public void onBefore(Request request, int id) {
                super.onBefore(request, id);
                avi.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAfter(int id) {
                super.onAfter(id);
                avi.setVisibility(View.GONE);
            }

            @Override
            public void onError(Call call, Exception e, int i) {
                LogUtils.log("TAG", "channelList失败" + e);
                String str = SharedPreferencesUtils.getDiscoverChannelJsonStr(getContext());
                // With no saved JSON the pager is left without an adapter and no tabs appear.
                if (!TextUtils.isEmpty(str)) {
                    // Generic types are erased at runtime, so Gson needs this TypeToken to build
                    // an ArrayList of Channel instead of a list of raw maps.
                    Type type = new TypeToken<ArrayList<Channel>>() {
                    }.getType();
                    channels = new Gson().fromJson(str, type);
                    adapter = new DiscoverPagerAdapter(getChildFragmentManager(), channels);
                    viewPager.setAdapter(adapter);
                    // setupWithViewPager creates one tab per adapter page, and setTab reads those
                    // tabs through getTabAt, so this call must come first.
                    xTabLayout.setupWithViewPager(viewPager);
                    setTab();
                    // The first channel with isLocate == 1 becomes the current page, and later
                    // flagged channels are ignored; with flags [0, 1, 1] page 1 is shown. If no
                    // channel is flagged, the pager stays on page 0.
                    for (Channel channel: channels) {
                        if (channel.isLocate == 1) {
                            viewPager.setCurrentItem(channels.indexOf(channel));
                            break;
                        }
                    }
                }
            }

            @Override
            public void onResponse(ResultChannelList response, int i) {

                // A non-zero status, or an empty or null data list, leaves the current pager and
                // the saved JSON untouched.
                if (response.status == 0) {
                    if (response.data == null || response.data.isEmpty()) return;
                    LogUtils.log("TAG", "channelList解析成功--" + response.data.get(0).channelName);
                    channels = (ArrayList<Channel>) response.data;
                    adapter = new DiscoverPagerAdapter(getChildFragmentManager(), channels);
                    viewPager.setAdapter(adapter);
                    xTabLayout.setupWithViewPager(viewPager);
                    setTab();
                    for (Channel channel: channels) {
                        if (channel.isLocate == 1) {
                            viewPager.setCurrentItem(channels.indexOf(channel));
                            break;
                        }
                    }
                    // The list is saved only after a successful parse, so the error path always
                    // restores the last list that was actually shown.
                    String jsonStr = new Gson().toJson(channels);
                    SharedPreferencesUtils.saveDiscoverChannelJsonStr(getContext(),jsonStr);


                }

            }
        });
    }

    /**
     * Requires the adapter and channels from the same callback, and tabs already created by
     * setupWithViewPager. Tab 0 gets the large selected style and every other tab the small one,
     * because tab 0 is the selected tab right after setup. The listener installed at the end then
     * restyles tabs as the selection moves, including the move made by the isLocate loop, which
     * runs after this method.
     */
    private void setTab() {
        for (int i = 0; i < adapter.getCount(); i++) {
            XTabLayout.Tab tabAt = xTabLayout.getTabAt(i);
            tabAt.setCustomView(R.layout.item_discover);
            TextView textView = (TextView) tabAt.getCustomView().findViewById(R.id.tab_text);
            if (i == 0) {
                textView.setSelected(true);
                textView.setBackgroundResource(R.drawable.faxian_bg);
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) textView.getLayoutParams();
                int height = MatcherUtils.dip2px(getContext(), 50);
                int width = MatcherUtils.dip2px(getContext(), 100);
                textView.setTextSize(18f);
                layoutParams.height = height;
                layoutParams.width = width;
                textView.setLayoutParams(layoutParams);
            } else {
                textView.setSelected(false);
                textView.setBackgroundResource(R.drawable.faxian_sbg);
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) textView.getLayoutParams();
                int height = MatcherUtils.dip2px(getContext(), 45);
                int width = MatcherUtils.dip2px(getContext(), 90);
                textView.setTextSize(16f);
                layoutParams.height = height;
                layoutParams.width = width;
                textView.setLayoutParams(layoutParams);
            }
            // The text comes from channels at the same index as the tab, which matches because
            // both the adapter and the tabs are built from that list in order.
            textView.setText(channels.get(i).channelName);


        }
        // Each selection enlarges the chosen tab, and each unselection shrinks the old one, using
        // the same sizes and text sizes as the initial styling above. onTabSelected also moves the
        // pager to the tab's position, so a tap on a tab changes the page.
        xTabLayout.setOnTabSelectedListener(new XTabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(XTabLayout.Tab tab) {
                TextView textView = (TextView) tab.getCustomView().findViewById(R.id.tab_text);
                textView.setSelected(true);
                textView.setTextSize(18f);
                textView.setBackgroundResource(R.drawable.faxian_bg);
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) textView.getLayoutParams();
                int height = MatcherUtils.dip2px(getContext(), 50);
                int width = MatcherUtils.dip2px(getContext(), 100);
                layoutParams.height = height;
                layoutParams.width = width;
                textView.setLayoutParams(layoutParams);
                int position = tab.getPosition();
                viewPager.setCurrentItem(position);
            }

            @Override
            public void onTabUnselected(XTabLayout.Tab tab) {
                TextView textView = (TextView) tab.getCustomView().findViewById(R.id.tab_text);
                textView.setSelected(false);
                textView.setTextSize(16f);
                textView.setBackgroundResource(R.drawable.faxian_sbg);
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) textView.getLayoutParams();
                int height = MatcherUtils.dip2px(getContext(), 45);
                int width = MatcherUtils.dip2px(getContext(), 90);
                layoutParams.height = height;
                layoutParams.width = width;
                textView.setLayoutParams(layoutParams);
            }

            @Override
            public void onTabReselected(XTabLayout.Tab tab) {
                // Reselecting a tab only logs its position and does not change its style or the
                // page.
                LogUtils.log("TAG", "" + tab.getPosition());
            }
        });
    }
}
