/*
 * Shows a pull-to-refresh, paged list of audio items fetched through FmModel, and hands the tapped
 * item back to the hosting activity as its result before finishing it. The first page loads when
 * the fragment first becomes visible. Refresh reloads page 1, while load-more appends later pages
 * of 50. A receiver registered for the fragment's lifetime updates the current fm id. While the
 * fragment is visible, the change is passed to the adapter at once and the list scrolls to the
 * matching item; otherwise it is flagged and applied on the next visibility change.
 */
package efc.net.efcspace.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jcodecraeer.xrecyclerview.CustomFooterViewCallBack;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.jcodecraeer.xrecyclerview.progressindicator.AVLoadingIndicatorView;
import com.makeramen.roundedimageview.RoundedImageView;
import com.zhy.http.okhttp.OkHttpUtils;

import efc.net.efcspace.R;
import efc.net.efcspace.adapter.FmListAdapter;
import efc.net.efcspace.callback.AudioListCallback;
import efc.net.efcspace.callback.OnSplashPagerClickLisetener;
import efc.net.efcspace.entity.Audio;
import efc.net.efcspace.entity.AudioList;
import efc.net.efcspace.entity.Result;
import efc.net.efcspace.model.FmModel;
import efc.net.efcspace.utils.LogUtils;
import efc.net.efcspace.view.MyFooterView;

import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Request;

/**
 * 全部
 */
public class FmAllFragment extends BaseFragment {
    /**
     * The inflated layout is cached here, so later onCreateView calls return the same view without
     * inflating it or looking up its children again.
     */
    private View view;
    private XRecyclerView recyclerView;
    private AVLoadingIndicatorView avi;
    private LinearLayout ll_none;
    private ImageView icon_none;
    private TextView tv_none;
    private FmListAdapter adapter;
    /**
     * The adapter holds this same instance, so loads clear and append in place and then notify the
     * adapter rather than building a new list.
     */
    private ArrayList<Audio> list = new ArrayList<>();

    /**
     * The page number starts at 1. pageSize is both the request size and the threshold for
     * deciding that no further pages exist.
     */
    private int page = 1;
    private int pageSize = 50;

    private boolean isNoMore = false;
    private RoundedImageView imageView;
    /**
     * Set when a first-page load fails and cleared when one succeeds. onFragmentVisibleChange uses
     * it to retry while no adapter exists yet.
     */
    private boolean isLoadFailed = false;
    /**
     * Compared with Audio.id to find the item to scroll to. It comes from the "id" argument first
     * and from the broadcast afterwards.
     */
    private int fmId;

    /**
     * The id is stored under "id" and read in onCreateView only when the view is first built.
     */
    public static FmAllFragment newInstance(int id){
        FmAllFragment fmAllFragment = new FmAllFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("id", id);
        fmAllFragment.setArguments(bundle);
        return fmAllFragment;
    }

    private FmChangeReceiver receiver;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter filter = new IntentFilter();
        filter.addAction("efucai.net.fm");
        receiver = new FmChangeReceiver();
        // Registered in onCreate and unregistered in onDestroy, so the receiver lives exactly as
        // long as the fragment. The action string must match the one the sender broadcasts.
        getActivity().registerReceiver(receiver, filter);
    }


    @Override
    public void onDestroy() {
        getActivity().unregisterReceiver(receiver);
        // Cancels OkHttpUtils requests tagged with the fragment's context before the fragment goes
        // away.
        OkHttpUtils.getInstance().cancelTag(getContext());
        super.onDestroy();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Arguments are read only on first inflation. A later argument change would not update
        // fmId here.
        if (view == null){
            Bundle bundle = getArguments();
            if (bundle != null){
                fmId = bundle.getInt("id");
            }
            view = inflater.inflate(R.layout.child_fragment_tuijian,container,false);
            initView();
        }
        return view;
    }

    private void initView() {
        avi = (AVLoadingIndicatorView) view.findViewById(R.id.avi);
        ll_none = (LinearLayout) view.findViewById(R.id.ll_none);
        // The empty/error panel stays hidden until a first-page load fails or returns nothing.
        // Tapping its icon retries through loadData.
        ll_none.setVisibility(View.GONE);
        icon_none = (ImageView) view.findViewById(R.id.none_icon);
        icon_none.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadData();
            }
        });
        tv_none = (TextView) view.findViewById(R.id.none_text);
        recyclerView = (XRecyclerView) view.findViewById(R.id.moban_rc);

        imageView = (RoundedImageView)view.findViewById(R.id.btn_reback);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(),LinearLayoutManager.VERTICAL,false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setRefreshProgressStyle(7);
        recyclerView.setLoadingMoreProgressStyle(4);
        MyFooterView myFooterView = new MyFooterView(getContext());

        // Maps the footer's three states to texts: a loading state with the spinner shown, and
        // idle or no-more states with it hidden.
        recyclerView.setFootView(myFooterView, new CustomFooterViewCallBack() {
            @Override
            public void onLoadingMore(View yourFooterView) {
                MyFooterView footerView = (MyFooterView)yourFooterView;
                footerView.setMtText("正在加载...");
                footerView.hideProcessAvi(false);
            }

            @Override
            public void onLoadMoreComplete(View yourFooterView) {
                MyFooterView footerView = (MyFooterView)yourFooterView;
                footerView.setMtText("上拉加载更多");
                footerView.hideProcessAvi(true);
            }

            @Override
            public void onSetNoMore(View yourFooterView, boolean isNoMore) {
                if (isNoMore) {
                    MyFooterView footerView = (MyFooterView)yourFooterView;
                    footerView.setMtText("没有更多了");
                    footerView.hideProcessAvi(true);
                } else {
                    MyFooterView footerView = (MyFooterView)yourFooterView;
                    footerView.setMtText("上拉加载更多");
                    footerView.hideProcessAvi(true);
                }
            }
        });
    }
    @Override
    protected void onFragmentFirstVisible() {
        super.onFragmentFirstVisible();
        loadData();
    }
    /**
     * Resets the no-more flag and the page to 1, so refresh, retry and the first load all start
     * from the first page. onBefore and onAfter show and hide the central spinner around the
     * request.
     */
    private void loadData() {
        recyclerView.setNoMore(false);
        page = 1;
        FmModel.getAudioPage(getContext(), page, pageSize, new AudioListCallback() {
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
            public void onError(Call call, Exception e, int id) {
                ll_none.setVisibility(View.VISIBLE);
                icon_none.setImageResource(R.drawable.moban_wu);
                tv_none.setText(R.string.error);
                isLoadFailed = true;
                if (adapter != null){
                    recyclerView.refreshComplete();
                }
            }

            @Override
            public void onResponse(Result<AudioList> response, int id) {
                avi.setVisibility(View.GONE);
                // Only status 0 counts as success; any other status leaves the list and adapter
                // unchanged and shows the error panel.
                if(response.status == 0){
                    isLoadFailed = false;
                    if (response.data != null && response.data.recordList != null) {
                        // The old list is kept when data or its record list is null and replaced
                        // only when new data arrives.
                        list.clear();
                        list.addAll(response.data.recordList);
                    }
                    if(list.size() == 0){
                        ll_none.setVisibility(View.VISIBLE);
                        icon_none.setImageResource(R.drawable.moban_wu);
                        tv_none.setText(R.string.none);
                    }else {
                        ll_none.setVisibility(View.GONE);
                    }
                    // The first successful load creates the adapter and wires the item-click and
                    // refresh/load-more listeners once. Until then, pull-to-refresh and load-more
                    // have no listener. Later loads only notify the adapter and end the refresh
                    // animation.
                    if (adapter == null){
                        adapter = new FmListAdapter(getContext(),list);
                        adapter.setFmId(fmId);
                        recyclerView.setAdapter(adapter);
                        // Runs after setAdapter, so the scroll targets the new items.
                        scrollToIsplayingByFmId();
                        adapter.setOnSplashPagerClickLisetener(new OnSplashPagerClickLisetener() {
                            @Override
                            public void onSplashClick(int position) {
                                // The tapped Audio is put in a bundle under "audio", and that
                                // bundle under the "Audio" extra. The activity then returns
                                // RESULT_OK and closes with the bottom slide animation.
                                Intent intent = new Intent();
                                Bundle bundle = new Bundle();
                                bundle.putParcelable("audio",list.get(position));
                                intent.putExtra("Audio",bundle);
                                getActivity().setResult(Activity.RESULT_OK,intent);
                                getActivity().finish();
                                getActivity().overridePendingTransition(R.anim.bottom_in, R.anim.bottom_out);
                            }

                            @Override
                            public void onLongClick(String url, View v) {

                            }
                        });
                        setRecyclerviewListener();
                    }else {
                        adapter.notifyDataSetChanged();
                        recyclerView.refreshComplete();
                    }
                    // list.size() here is the size of the first page. For example, 30 items is
                    // fewer than 50, so load-more is disabled; a full 50 leaves it enabled.
                    if (list.size() < pageSize) {
                        recyclerView.setNoMore(true);
                    }
                } else {
                    ll_none.setVisibility(View.VISIBLE);
                    icon_none.setImageResource(R.drawable.moban_wu);
                    tv_none.setText(R.string.error);
                    isLoadFailed = true;
                    if (adapter != null){
                        recyclerView.refreshComplete();
                    }
                }
            }
        });
    }


    /**
     * Scans linearly and scrolls to the first item whose id equals fmId. If nothing matches, the
     * scroll position is unchanged.
     */
    private void scrollToIsplayingByFmId() {
        int size = list.size();
        for (int i=0; i < size; i++) {
            if (fmId == list.get(i).id){
                recyclerView.scrollToPosition(i);
                break;
            }
        }
    }

    /**
     * Called where an adapter is first created. Refresh maps to loadData and load-more to
     * loadMoreData.
     */
    private void setRecyclerviewListener() {
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                loadData();
            }

            @Override
            public void onLoadMore() {
                loadMoreData();
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

                // The back-to-top button shows only at rest and past item 10.
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE:
                        // For example, with item 11 as the first visible item the button shows;
                        // with item 10 it stays hidden.
                        if (layoutManager.findFirstVisibleItemPosition() > 10) {
                            imageView.setVisibility(View.VISIBLE);
                        } else {
                            imageView.setVisibility(View.INVISIBLE);
                        }
                        break;
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        imageView.setVisibility(View.INVISIBLE);
                        break;
                    case RecyclerView.SCROLL_STATE_SETTLING:
                        imageView.setVisibility(View.INVISIBLE);
                        break;

                }

            }
        });

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button scrolls smoothly back to the first position.
                recyclerView.smoothScrollToPosition(0);
            }
        });
    }

    private void loadMoreData() {
        // The page number goes up before the request, so the first load-more after a reload asks
        // for page 2. A failed request steps it back, so the next load-more asks for the same page.
        page++;
        // This callback has no onBefore or onAfter, so the central spinner stays hidden. Progress
        // appears only in the footer.
        FmModel.getAudioPage(getContext(), page, pageSize, new AudioListCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                page--;
                recyclerView.loadMoreComplete();
            }

            @Override
            public void onResponse(Result<AudioList> response, int id) {
                if(response.status == 0){
                    // A null data field or an empty record list marks the end. These returns skip
                    // loadMoreComplete and leave the page number advanced.
                    if (response.data == null){
                        recyclerView.setNoMore(true);
                        return;
                    }
                    ArrayList<Audio> tempList = (ArrayList<Audio>) response.data.recordList;
                    if (tempList == null || tempList.size() == 0){
                        recyclerView.setNoMore(true);
                        return;
                    }
                    list.addAll(tempList);
                    if (adapter == null){
                        adapter = new FmListAdapter(getContext(),list);
                        recyclerView.setAdapter(adapter);
                        adapter.notifiDateSetChangeByFmId(fmId);
                        setRecyclerviewListener();
                    }else {
                        // The insert range starts at the old list size. For example, 50 existing
                        // items plus 20 new ones gives list.size() 70, so 20 items are inserted
                        // starting at position 50.
                        adapter.notifyItemRangeInserted(list.size() - tempList.size(),tempList.size());
                    }
                }else {
                    // A non-zero status steps the page back just like a network error, so the next
                    // load-more asks for the same page.
                    page--;
                }
                recyclerView.loadMoreComplete();
            }
        });
    }

    @Override
    protected void onFragmentVisibleChange(boolean isVisible) {
        super.onFragmentVisibleChange(isVisible);
        this.isVisible = isVisible;
        if (isVisible) {
            if (adapter == null && isLoadFailed) {
                loadData();
            }
            if (isFmIdChange) {
                if (fmId > 0) {
                    if (adapter != null) {
                        adapter.notifiDateSetChangeByFmId(fmId);
                        scrollToIsplayingByFmId();
                    }
                }
                isFmIdChange = false;
            }
        }
    }
    /**
     * Written only by onFragmentVisibleChange and read by the receiver to decide whether to apply
     * a change now or defer it.
     */
    private boolean isVisible;
    /**
     * Set by the receiver and cleared once the change is applied, or immediately when the fragment
     * is visible.
     */
    private boolean isFmIdChange;
    /**
     * FM切换广播接收者
     */
    class FmChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("efucai.net.fm")) {
                // A missing extra yields 0. A value of 0 or less is stored but never passed to the
                // adapter.
                fmId = intent.getIntExtra("fmId", 0);
                isFmIdChange = true;
                LogUtils.log("TAG", "FMALL广播的FMID=" + fmId);
                // While visible, the change applies immediately and the flag is cleared. While
                // hidden, the flag stays set for onFragmentVisibleChange.
                if (isVisible) {
                    if (fmId > 0 && adapter != null) {
                        adapter.notifiDateSetChangeByFmId(fmId);
                        scrollToIsplayingByFmId();
                    }
                    isFmIdChange = false;
                }
            }
        }
    }
}
