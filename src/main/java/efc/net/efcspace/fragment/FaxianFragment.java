/*
 * Shows a paged, pull-to-refresh article list for one channel whose id comes from the arguments
 * set in newInstance. The first load waits for BaseFragment's onFragmentFirstVisible hook.
 * LoadData resets to page 1 and replaces the list, while loadMoreData appends the next page. One
 * list instance is shared with DiscoverAdapter and changed in place before each notify call. The
 * refresh, load-more and back-to-top listeners are attached only when the first successful load
 * creates the adapter. isNoMore stops load-more requests until the next refresh, and isLoadFailed
 * lets a visibility change retry a first load that failed.
 */
package efc.net.efcspace.fragment;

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

import efc.net.efcspace.R;
import efc.net.efcspace.adapter.DiscoverAdapter;
import efc.net.efcspace.callback.ResultArticleCallback;
import efc.net.efcspace.entity.Article;
import efc.net.efcspace.entity.Record;
import efc.net.efcspace.entity.Result;
import efc.net.efcspace.model.MianModel;
import efc.net.efcspace.utils.LogUtils;
import efc.net.efcspace.view.MyFooterView;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;

public class FaxianFragment extends BaseFragment {
    private DiscoverAdapter adapter;
    /**
     * Never reassigned, because the adapter holds this same instance; changes made here appear
     * only after a notify call on the adapter.
     */
    private ArrayList<Record> list = new ArrayList<>();
    /**
     * The 1-based number of the last page loaded. LoadData resets it to 1, and loadMoreData moves
     * it forward.
     */
    private int page = 1;
    private int pageSize = 10;
    //是否已经没有更多数据
    private boolean isNoMore = false;
    private RoundedImageView imageView;
    private AVLoadingIndicatorView avi;
    private LinearLayout ll_none;
    private TextView tv_none;
    private ImageView icon_none;
    private int channelId;
    private XRecyclerView recyclerView;
    /**
     * Set by a failed LoadData and cleared by a successful one. Together with a null adapter, it
     * triggers a retry in onFragmentVisibleChange.
     */
    private boolean isLoadFailed = false;

    private View view;

    /**
     * The channel id goes into the fragment arguments, which Android restores when it re-creates
     * the fragment; onCreateView reads it back.
     */
    public static FaxianFragment newInstance(int id) {
        FaxianFragment faxianFragment = new FaxianFragment();
        Bundle args = new Bundle();
        args.putInt("id", id);
        faxianFragment.setArguments(args);
        return faxianFragment;
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (view == null) {
            Bundle arguments = getArguments();
            if (arguments != null) {
                // Without arguments, channelId keeps its default of 0.
                channelId = arguments.getInt("id");
            }
            view = inflater.inflate(R.layout.child_fragment_tuijian, container, false);
            initView();
        }
        return view;

    }

    /**
     * Called only from the first successful LoadData, so before that the pull-to-refresh and
     * load-more gestures have no listener here.
     */
    private void addListener() {
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            //   下拉刷新
            @Override
            public void onRefresh() {
                LoadData();
                // Clears the no-more footer state that loadMoreData may have set, matching
                // LoadData's reset of isNoMore.
                recyclerView.setNoMore(false);
            }

            @Override
            public void onLoadMore() {
                // When no more pages exist, no request is sent, but loadMoreComplete is still
                // called so the footer leaves its loading state.
                if (!isNoMore) {
                    loadMoreData();
                } else {
                    recyclerView.loadMoreComplete();
                }
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE:
                        int position = manager.findFirstVisibleItemPosition();
                        // The back-to-top button appears only once scrolling stops with the first
                        // visible position above 10, so position 11 shows it and position 10 hides
                        // it. It is always hidden while dragging or settling.
                        if (position > 10) {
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
                recyclerView.smoothScrollToPosition(0);
            }
        });
    }

    private void loadMoreData() {
        // The page number advances before the request is sent, so the request asks for the page
        // after the last one loaded. A failed request steps it back, so the next load more asks
        // for the same page.
        page++;
        MianModel.httpChannelArticlePage(getContext(), page, pageSize, channelId, new ResultArticleCallback() {
            @Override
            public void onError(Call call, Exception e, int i) {
                page--;
                recyclerView.loadMoreComplete();
            }

            @Override
            public void onResponse(Result<Article> result, int i) {
                if (result.status == 0) {
                    // A null data object or an empty record list marks the end. The page number
                    // keeps its increment, but isNoMore blocks further requests until LoadData
                    // resets both.
                    List<Record> recordList = result.data == null ? null : result.data.recordList;
                    if (recordList == null || recordList.size() == 0) {
                        isNoMore = true;
                        recyclerView.setNoMore(true);
                        return;
                    }
                    list.addAll(recordList);
                    if (adapter == null) {
                        adapter = new DiscoverAdapter(getActivity(), list);
                        recyclerView.setAdapter(adapter);
                    } else {
                        // The new records sit at the end of the list. For example, if 10 records
                        // were present and 10 arrive, the size becomes 20 and the insert covers
                        // positions 10 to 19.
                        adapter.notifyItemRangeInserted(list.size() - recordList.size(), recordList.size());
                    }
                } else {
                    // A non-zero status is treated like a network error and steps the page back
                    // for a retry.
                    page--;
                }
                recyclerView.loadMoreComplete();
            }
        });
    }

    private void initView() {
        avi = (AVLoadingIndicatorView) view.findViewById(R.id.avi);
        ll_none = (LinearLayout) view.findViewById(R.id.ll_none);
        ll_none.setVisibility(View.GONE);
        icon_none = (ImageView) view.findViewById(R.id.none_icon);
        // Tapping the empty or error icon repeats the full first-page load.
        icon_none.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoadData();
            }
        });
        tv_none = (TextView) view.findViewById(R.id.none_text);
        recyclerView = (XRecyclerView) view.findViewById(R.id.moban_rc);
        imageView = (RoundedImageView) view.findViewById(R.id.btn_reback);
        LinearLayoutManager manager = new LinearLayoutManager(this.getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(manager);
        recyclerView.setRefreshProgressStyle(7);
        recyclerView.setLoadingMoreProgressStyle(4);
        MyFooterView footerView = new MyFooterView(this.getContext());
        // While loading, the footer shows loading text with its spinner visible. Both
        // load-complete and no-more show the same end text with the spinner hidden.
        recyclerView.setFootView(footerView, new CustomFooterViewCallBack() {
            @Override
            public void onLoadingMore(View yourFooterView) {
                MyFooterView footerView = (MyFooterView) yourFooterView;
                footerView.setMtText("正在加载...");
                footerView.hideProcessAvi(false);
            }

            @Override
            public void onLoadMoreComplete(View yourFooterView) {
                MyFooterView footerView = (MyFooterView) yourFooterView;
                footerView.setMtText("没有更多了");
                footerView.hideProcessAvi(true);
            }

            @Override
            public void onSetNoMore(View yourFooterView, boolean noMore) {
                MyFooterView footerView = (MyFooterView) yourFooterView;
                footerView.setMtText("没有更多了");
                footerView.hideProcessAvi(true);
            }
        });

    }

    @Override
    protected void onFragmentFirstVisible() {
        super.onFragmentFirstVisible();
        LoadData();
        LogUtils.log("TAG", "执行了loaddata");
    }

    public void LoadData() {
        // Resetting isNoMore and page before the request lets load more work again after a list
        // that had reached its end is refreshed.
        isNoMore = false;
        page = 1;
        MianModel.httpChannelArticlePage(getContext(), page, pageSize, channelId, new ResultArticleCallback() {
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
                e.printStackTrace();
                LogUtils.log("TAG---tuijian" + channelId, e.toString());
                ll_none.setVisibility(View.VISIBLE);
                icon_none.setImageResource(R.drawable.moban_wu);
                tv_none.setText(R.string.error);
                isLoadFailed = true;
                // refreshComplete is called only when an adapter exists, since the pull-to-refresh
                // listener is attached at the same time the adapter is created.
                if (adapter != null) {
                    recyclerView.refreshComplete();
                }
            }

            @Override
            public void onResponse(Result<Article> result, int i) {
                if (result.status == 0) {
                    isLoadFailed = false;
                    // With status 0 but no data or no record list, the old list is kept. On the
                    // very first load it is still empty, so the empty state is shown.
                    if (result.data != null && result.data.recordList != null) {
                        list.clear();
                        list.addAll(result.data.recordList);
                    }
                    // An empty result shows the "none" message, while the failure branches show
                    // the error message, both in the same placeholder.
                    if (list.size() == 0) {
                        ll_none.setVisibility(View.VISIBLE);
                        icon_none.setImageResource(R.drawable.moban_wu);
                        tv_none.setText(R.string.none);
                    } else {
                        ll_none.setVisibility(View.GONE);
                    }
                    // The first success creates the adapter and attaches the listeners. Later
                    // successes only notify the adapter and end the refresh animation started by a
                    // pull.
                    if (adapter == null) {
                        adapter = new DiscoverAdapter(getActivity(), list);
                        recyclerView.setAdapter(adapter);
                        addListener();
                    } else {
                        adapter.notifyDataSetChanged();
                        recyclerView.refreshComplete();
                    }
                } else {
                    ll_none.setVisibility(View.VISIBLE);
                    icon_none.setImageResource(R.drawable.moban_wu);
                    tv_none.setText(R.string.error);
                    isLoadFailed = true;
                    if (adapter != null) {
                        recyclerView.refreshComplete();
                    }
                }
            }
        });
    }


    @Override
    protected void onFragmentVisibleChange(boolean isVisible) {
        super.onFragmentVisibleChange(isVisible);
        if (isVisible) {
            LogUtils.log("TAG", "show");
            // Retries only when nothing has ever been loaded and the last attempt failed. A list
            // that loaded once is not reloaded on each visibility change.
            if (adapter == null && isLoadFailed) {
                LoadData();
            }
        } else {
            LogUtils.log("TAG", "hide");
        }
    }
}
