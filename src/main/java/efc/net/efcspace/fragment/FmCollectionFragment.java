/*
 * Shows a paged list of audio items fetched through FmModel.getAudioPageCollection and hands the
 * tapped item back to the calling activity as its result. loadData restarts at page 1 and refills
 * the list, and loadMoreData appends later pages to the same list the adapter reads. When the
 * first successful load creates the adapter, it also wires refresh, load-more and the back-to-top
 * button. fmId starts from the arguments and is later replaced by the broadcast receiver; it is
 * pushed to the adapter and used to scroll to the matching row. A broadcast that arrives while
 * hidden sets isFmIdChange, so that work waits for the next visibility change.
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

public class FmCollectionFragment extends BaseFragment {

    private View view;
    private FmListAdapter adapter;
    private AVLoadingIndicatorView avi;
    private XRecyclerView recyclerView;
    private ImageView icon_none;
    private TextView tv_none;
    /**
     * Never reassigned: the adapter, the click listener and loadMoreData all work on this one
     * instance.
     */
    private ArrayList<Audio> list = new ArrayList<>();
    private LinearLayout ll_none;
    /**
     * Last requested page, counted from 1. loadData resets it to 1, loadMoreData raises it before
     * each request and lowers it again on failure.
     */
    private int page = 1;
    /**
     * Items per request. A first page shorter than this, for example 30 of 50, marks the list as
     * having no more at once.
     */
    private int pageSize = 50;
    private boolean isNoMore = false;
    /**
     * Set when the first-page request errors or returns an unhandled status. The login case
     * (status 1, code 2024) leaves it unchanged. onFragmentVisibleChange reads it to retry when no
     * adapter exists yet.
     */
    private boolean isLoadFailed = false;
    private RoundedImageView imageView;
    /**
     * Id of the item to mark and scroll to. A broadcast without the extra sets it to 0, and the
     * receiver and visibility paths skip values that are not above 0.
     */
    private int fmId;
    private FmChangeReceiver receiver;
    /**
     * True while a received fmId has not yet been applied because the fragment was hidden.
     */
    private boolean isFmIdChange;
    /**
     * Last visibility reported to onFragmentVisibleChange, read by the receiver to decide whether
     * to apply fmId at once.
     */
    private boolean isVisible;

    /**
     * Stores the id under key "id". onCreateView copies it into fmId only the first time the view
     * is inflated.
     */
    public static FmCollectionFragment newInstance(int id) {
        FmCollectionFragment fmCollectionFragment = new FmCollectionFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("id", id);
        fmCollectionFragment.setArguments(bundle);
        return fmCollectionFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The receiver is registered on the activity here and unregistered in onDestroy, so these
        // two calls must stay paired. The action string must match the one FmChangeReceiver
        // checks.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("efucai.net.fm");
        receiver = new FmChangeReceiver();
        getActivity().registerReceiver(receiver, intentFilter);
    }

    @Override
    public void onDestroy() {
        getActivity().unregisterReceiver(receiver);
        // Cancels any OkHttpUtils requests tagged with this context before the fragment goes away.
        OkHttpUtils.getInstance().cancelTag(getContext());
        super.onDestroy();
    }

    //定位到正在播放的fmId
    private void scrollToIsplayingByFmId() {
        // Scrolls to the first entry whose id equals fmId; with no match nothing moves. Example:
        // ids [7, 3, 9] and fmId 9 scroll to index 2.
        int len = list.size();
        for (int i = 0; i < len; i++) {
            if (fmId == list.get(i).id) {
                recyclerView.scrollToPosition(i);
                break;
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is inflated once and cached, so later calls return the same view and skip the
        // arguments and initView.
        if (view == null) {
            Bundle bundle = getArguments();
            if (bundle != null) {
                fmId = bundle.getInt("id");
            }
            view = inflater.inflate(R.layout.child_fragment_tuijian, container, false);
            initView();
        }
        return view;
    }

    private void initView() {
        avi = (AVLoadingIndicatorView) view.findViewById(R.id.avi);
        ll_none = (LinearLayout) view.findViewById(R.id.ll_none);
        // Kept hidden until a load shows an empty, login or error state.
        ll_none.setVisibility(View.GONE);
        icon_none = (ImageView) view.findViewById(R.id.none_icon);
        // Tapping the empty or error icon runs a full first-page load again.
        icon_none.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadData();
            }
        });
        tv_none = (TextView) view.findViewById(R.id.none_text);
        recyclerView = (XRecyclerView) view.findViewById(R.id.moban_rc);
        imageView = (RoundedImageView) view.findViewById(R.id.btn_reback);
        LinearLayoutManager manager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(manager);
        recyclerView.setRefreshProgressStyle(7);
        recyclerView.setLoadingMoreProgressStyle(4);
        MyFooterView myFootView = new MyFooterView(getContext());
        // The footer callbacks only change the footer text and spinner: the spinner shows while
        // loading and hides when loading ends or there is no more.
        recyclerView.setFootView(myFootView, new CustomFooterViewCallBack() {
            @Override
            public void onLoadingMore(View yourFooterView) {
                MyFooterView views = (MyFooterView) yourFooterView;
                views.setMtText("正在加载...");
                views.hideProcessAvi(false);
            }

            @Override
            public void onLoadMoreComplete(View yourFooterView) {
                MyFooterView views = (MyFooterView) yourFooterView;
                views.setMtText("上拉加载更多");
                views.hideProcessAvi(true);
            }

            @Override
            public void onSetNoMore(View yourFooterView, boolean noMore) {
                if (noMore) {
                    MyFooterView views = (MyFooterView) yourFooterView;
                    views.setMtText("没有更多了");
                    views.hideProcessAvi(true);
                } else {
                    MyFooterView views = (MyFooterView) yourFooterView;
                    views.setMtText("上拉加载更多");
                    views.hideProcessAvi(true);
                }
            }
        });

    }

    /**
     * The first page is requested here rather than in onCreateView.
     */
    @Override
    protected void onFragmentFirstVisible() {
        super.onFragmentFirstVisible();
        loadData();
    }

    private void loadData() {
        // Clears an earlier no-more state so load-more works again after a refresh.
        recyclerView.setNoMore(false);
        page = 1;
        FmModel.getAudioPageCollection(getContext(), page, pageSize, new AudioListCallback() {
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
                // refreshComplete is only called once an adapter exists, because the refresh
                // listener is attached only then; before that, the load came from first visibility
                // or the retry icon.
                ll_none.setVisibility(View.VISIBLE);
                icon_none.setImageResource(R.drawable.moban_wu);
                tv_none.setText(R.string.error);
                isLoadFailed = true;
                if (adapter != null)
                    recyclerView.refreshComplete();
            }

            @Override
            public void onResponse(Result<AudioList> response, int id) {
                avi.setVisibility(View.GONE);
                if (response.status == 0) {
                    isLoadFailed = false;
                    if (response.data != null && response.data.recordList != null) {
                        // The list is cleared and refilled rather than replaced, because the
                        // adapter keeps this same list instance. When data or its record list is
                        // null, the old list is kept and only the empty check runs again.
                        list.clear();
                        list.addAll(response.data.recordList);
                    }
                    if (list.size() == 0) {
                        ll_none.setVisibility(View.VISIBLE);
                        icon_none.setImageResource(R.drawable.moban_wu);
                        tv_none.setText(R.string.none);
                    } else {
                        ll_none.setVisibility(View.GONE);
                    }

                    // The first successful load builds the adapter over the shared list and
                    // attaches the listeners. Later loads only notify the adapter and end the
                    // refresh animation.
                    if (adapter == null) {
                        adapter = new FmListAdapter(getContext(), list);
                        adapter.setFmId(fmId);
                        recyclerView.setAdapter(adapter);
                        scrollToIsplayingByFmId();
                        adapter.setOnSplashPagerClickLisetener(new OnSplashPagerClickLisetener() {
                            @Override
                            public void onSplashClick(int position) {
                                Intent intent = new Intent();
                                Bundle bundle = new Bundle();
                                // The tapped item is put in a Bundle under "audio", and that
                                // Bundle goes into the result Intent under "Audio". The activity
                                // then finishes with the bottom slide animations.
                                bundle.putParcelable("audio", list.get(position));
                                intent.putExtra("Audio", bundle);
                                getActivity().setResult(Activity.RESULT_OK, intent);
                                getActivity().finish();
                                getActivity().overridePendingTransition(R.anim.bottom_in, R.anim.bottom_out);

                            }

                            @Override
                            public void onLongClick(String path, View view) {

                            }
                        });
                        setRecyclerviewListener();
                    } else {
                        adapter.notifyDataSetChanged();
                        recyclerView.refreshComplete();
                    }
                    // Example: with pageSize 50, a first page of 20 items sets no-more, so the
                    // footer shows its end state.
                    if (list.size() < pageSize)
                        recyclerView.setNoMore(true);
                } else if (response.status == 1 && response.code == 2024) {
                    ll_none.setVisibility(View.VISIBLE);
                    icon_none.setImageResource(R.drawable.moban_wu);
                    tv_none.setText("登录后才能显示收藏的播报");
                } else {
                    ll_none.setVisibility(View.VISIBLE);
                    icon_none.setImageResource(R.drawable.moban_wu);
                    tv_none.setText(R.string.error);
                    isLoadFailed = true;
                }
                // For any non-zero status, this ends the refresh animation if the list was already
                // showing.
                if (response.status != 0 && adapter != null)
                    recyclerView.refreshComplete();

            }
        });

    }

    /**
     * Called only when the adapter is first created. Each call adds another scroll listener, so it
     * must not run again for an existing adapter.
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
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // The back-to-top button shows only when scrolling stops with the first visible
                // position above 10; dragging or settling hides it. Example: stopping at position
                // 11 shows it, stopping at 10 hides it.
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        imageView.setVisibility(View.INVISIBLE);
                        break;
                    case RecyclerView.SCROLL_STATE_IDLE:
                        int position = linearLayoutManager.findFirstVisibleItemPosition();
                        if (position > 10)
                            imageView.setVisibility(View.VISIBLE);
                        else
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
                recyclerView.smoothScrollToPosition(0);
            }
        });

    }

    private void loadMoreData() {
        // The page number advances before the request is sent. The first load-more asks for page
        // 2. A failed request steps it back, so the next load-more asks for the same page.
        page++;
        FmModel.getAudioPageCollection(getActivity(), page, pageSize, new AudioListCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                page--;
                recyclerView.loadMoreComplete();
            }

            @Override
            public void onResponse(Result<AudioList> response, int id) {
                if (response.status == 0) {
                    // Null data or an empty page sets no-more and returns before loadMoreComplete;
                    // page stays at the advanced value until the next loadData resets it.
                    if (response.data == null) {
                        recyclerView.setNoMore(true);
                        return;
                    }
                    ArrayList<Audio> audio = (ArrayList<Audio>) response.data.recordList;
                    if (audio == null || audio.size() == 0) {
                        recyclerView.setNoMore(true);
                        return;
                    }
                    list.addAll(audio);
                    if (adapter == null) {
                        adapter = new FmListAdapter(getActivity(), list);
                        recyclerView.setAdapter(adapter);
                        adapter.notifiDateSetChangeByFmId(fmId);
                        setRecyclerviewListener();
                    } else {
                        // Only the new rows are announced. Example: 50 old rows plus 50 new gives
                        // a list of 100, so insertion starts at 100 − 50 = 50 for 50 items.
                        adapter.notifyItemRangeInserted(list.size() - audio.size(), audio.size());
                    }
                } else {
                    // A non-zero status steps the page back, like onError, so the next load-more
                    // asks for the same page.
                    page--;
                }
                recyclerView.loadMoreComplete();
            }
        });
    }

    @Override
    protected void onFragmentVisibleChange(boolean isVisible) {
        super.onFragmentVisibleChange(isVisible);
        // On becoming visible, this first retries a failed first load that left no adapter. It
        // then applies any fmId received while hidden. The flag is cleared even when fmId is 0 or
        // no adapter exists; a later adapter creation in loadData still reads the current fmId.
        this.isVisible = isVisible;
        if (isVisible) {
            if (adapter == null && isLoadFailed) {
                loadData();
            }
            if (isFmIdChange){
                if (fmId>0&&adapter!=null){
                        adapter.notifiDateSetChangeByFmId(fmId);
                        scrollToIsplayingByFmId();
                }
                isFmIdChange = false;
            }
        }

    }

    /**
     * Listens for the fmId broadcast registered in onCreate. It always stores the new id and sets
     * the flag. When the fragment is visible it applies the id right away and clears the flag;
     * otherwise onFragmentVisibleChange handles it later.
     */
    class FmChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("efucai.net.fm")) {
                // A missing extra yields 0, which the adapter and scroll steps below skip.
                fmId = intent.getIntExtra("fmId", 0);
                isFmIdChange = true;
                LogUtils.log("TAG", "FMCON广播的FMID=" + fmId);
                if (isVisible){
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
