/*
 * Shows a paged list of article records for one channel, with a loading spinner, an empty/error
 * panel and a back-to-top button. The first time the fragment becomes visible, LoadData fetches
 * page 1 and fills the shared list. The first successful response creates the adapter and then
 * wires pull-to-refresh, load-more and scrolling through addListener. Load-more appends later
 * pages to the same list, and the page, isNoMore and isLoadFailed fields carry state between these
 * calls. While no adapter exists and the last load failed, becoming visible again retries
 * LoadData.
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
import efc.net.efcspace.adapter.TuijianAdapter;
import efc.net.efcspace.callback.ResultArticleCallback;
import efc.net.efcspace.entity.Article;
import efc.net.efcspace.entity.Record;
import efc.net.efcspace.entity.Result;
import efc.net.efcspace.model.MianModel;
import efc.net.efcspace.utils.LogUtils;
import efc.net.efcspace.view.MyFooterView;

import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Request;

/**
 * 推荐Fragment
 */
public class TuiJianFragment extends BaseFragment {
    private ImageView icon_none;
    private TextView tv_none;
    private AVLoadingIndicatorView avi;
    private LinearLayout ll_none;
    private XRecyclerView recyclerView;
    /**
     * The inflated root is cached here so onCreateView can hand back the same hierarchy instead of
     * inflating again.
     */
    private View view;
    private RoundedImageView imageView;

    /**
     * The adapter is built on this same list instance, so adding to or clearing it, followed by a
     * notify call, is how the displayed rows change.
     */
    private ArrayList<Record> list = new ArrayList<>();
    private TuijianAdapter adapter;

    /**
     * Read from the "id" argument and sent with every page request; it stays 0 when no arguments
     * were set.
     */
    private int channelId;
    //当前页
    private int page = 1;
    //每一页的大小
    private int pageSize = 10;
    //判断是否加载完所有数据的标志
    private boolean isNoMore = false;
    //判断是否加载失败的标志
    private boolean isLoadFailed = false;



    /**
     * The channel id is stored under the key "id", and onCreateView reads that same key, so the
     * two must stay in step.
     */
    public static TuiJianFragment newInstance(int channelId) {
        TuiJianFragment fragment = new TuiJianFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("id", channelId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // On a second call the cached view is returned as is, so initView and the argument read
        // run only once per fragment instance.
        if (view == null) {
            Bundle bundle = getArguments();
            if (bundle!=null) {
                this.channelId = bundle.getInt("id");
            }
            view = inflater.inflate(R.layout.child_fragment_tuijian,container,false);
            initView();
        }

        return view;
    }

    private void addListener() {
        // A refresh always restarts from page 1 through LoadData. Once isNoMore is set, load-more
        // sends no request but still calls loadMoreComplete so the list leaves its loading-more
        // state.
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
               //下拉刷新
                LoadData();
            }

            @Override
            public void onLoadMore() {
                //加载更多
                if (!isNoMore) {
                    loadMoreData();
                }else {
                    recyclerView.loadMoreComplete();
                }
            }
        });
        // The back-to-top button is hidden while the list is dragged or settling, and is shown
        // only when it comes to rest with its first visible position above 10. For example,
        // resting at position 11 shows it and resting at 10 hides it.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        imageView.setVisibility(View.INVISIBLE);
                        break;
                    case RecyclerView.SCROLL_STATE_IDLE:
                        if (manager.findFirstVisibleItemPosition() > 10) {
                            imageView.setVisibility(View.VISIBLE);
                        } else {
                            imageView.setVisibility(View.INVISIBLE);
                        }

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
                //滑到顶部
                recyclerView.smoothScrollToPosition(0);
            }
        });
    }

    private void loadMoreData() {
        // The page counter moves forward before the request, so the request asks for the next
        // page. A failed request steps it back, so the next load-more asks for the same page.
        page++;
        // The request carries the page number that was already incremented, together with the
        // fixed pageSize of 10.
        MianModel.httpChannelArticlePage(getContext(), page, pageSize, channelId, new ResultArticleCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                page--;
                recyclerView.loadMoreComplete();
            }

            @Override
            public void onResponse(Result<Article> response, int id) {
                // Status 0 counts as success. Any other status steps page back the same way a
                // transport error does.
                if (response.status == 0) {
                    // A null data object or an empty record list marks the end of the data. Only
                    // LoadData clears isNoMore again, so load-more stays idle until a refresh.
                    ArrayList<Record> records = response.data == null ? null : (ArrayList<Record>) response.data.recordList;
                    if (records==null||records.size()==0) {
                        isNoMore = true;
                        recyclerView.loadMoreComplete();
                        return;
                    }
                    list.addAll(records);
                    // If no adapter exists yet, one is built over the shared list, which now
                    // already holds the new records.
                    if (adapter==null) {
                        adapter = new TuijianAdapter(getActivity(),list);
                        recyclerView.setAdapter(adapter);
                    }else {
                        // The new rows are appended at the end of the list. For example, 10
                        // existing rows plus 10 new ones give a list size of 20, so the inserted
                        // range starts at 20 - 10 = 10 and has a count of 10.
                        adapter.notifyItemRangeInserted(list.size() - records.size(), records.size());
                    }
                } else {
                    page--;
                }
                recyclerView.loadMoreComplete();
            }
        });
    }

    /**
     * Looks up the widgets from the cached root and configures the vertical list. Tapping the
     * empty/error icon reruns LoadData as a manual retry.
     */
    private void initView() {
        avi = (AVLoadingIndicatorView) view.findViewById(R.id.avi);
        ll_none = (LinearLayout) view.findViewById(R.id.ll_none);
        // The empty/error panel starts hidden. LoadData shows it on an error, a failed status or
        // an empty first page.
        ll_none.setVisibility(View.GONE);
        icon_none = (ImageView) view.findViewById(R.id.none_icon);
        icon_none.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoadData();
            }
        });
        tv_none = (TextView) view.findViewById(R.id.none_text);
        recyclerView = (XRecyclerView)view.findViewById(R.id.moban_rc);
        imageView = (RoundedImageView) view.findViewById(R.id.btn_reback);
        LinearLayoutManager manager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(manager);
        recyclerView.setRefreshProgressStyle(7);
        recyclerView.setLoadingMoreProgressStyle(4);
        final MyFooterView myFooterView = new MyFooterView(getContext());
        // The custom footer switches between a loading text with a visible spinner and an end text
        // with the spinner hidden. Load-complete and no-more use the same end text.
        recyclerView.setFootView(myFooterView, new CustomFooterViewCallBack() {
            @Override
            public void onLoadingMore(View footView) {
                myFooterView.setMtText("正在加载...");
                myFooterView.hideProcessAvi(false);
            }

            @Override
            public void onLoadMoreComplete(View footView) {
                myFooterView.setMtText("没有更多了");
                myFooterView.hideProcessAvi(true);
            }

            @Override
            public void onSetNoMore(View footView, boolean noMore) {
                myFooterView.setMtText("没有更多了");
                myFooterView.hideProcessAvi(true);
            }
        });
    }

    /**
     * The first page is requested here rather than in onCreateView, so the request waits until
     * BaseFragment reports the first visibility.
     */
    @Override
    protected void onFragmentFirstVisible() {
        super.onFragmentFirstVisible();
        LoadData();
        LogUtils.log("TAG","执行了loaddata");
    }

    /**
     * Resets isNoMore and page before requesting, so every refresh re-enables load-more and
     * restarts numbering at page 1. onBefore and onAfter show and hide the spinner around the
     * request.
     */
    public void LoadData() {
        isNoMore = false;
        page = 1;
        MianModel.httpChannelArticlePage(getContext(), page, pageSize, channelId, new ResultArticleCallback() {
            @Override
            public void onBefore(Request request, int id) {
                super.onBefore(request, id);
                LogUtils.log("ddd", "开始加载");
                avi.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAfter(int id) {
                super.onAfter(id);
                LogUtils.log("ddd", "加载完成");
                avi.setVisibility(View.GONE);
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                avi.setVisibility(View.GONE);
                e.printStackTrace();
                LogUtils.log("TAG---tuijian"+channelId,e.toString());
                ll_none.setVisibility(View.VISIBLE);
                icon_none.setImageResource(R.drawable.moban_wu);
                tv_none.setText(R.string.error);
                isLoadFailed = true;
                // refreshComplete is called only once an adapter exists, because pull-to-refresh
                // is wired by addListener only after the first successful load.
                if (adapter!=null) {
                    recyclerView.refreshComplete();
                }
            }

            @Override
            public void onResponse(Result<Article> response, int id) {
                avi.setVisibility(View.GONE);
                if (response.status==0) {
                    isLoadFailed = false;
                    // When data or recordList is null, the list is not cleared and keeps its
                    // previous rows. For example, a refresh that returns status 0 with a null
                    // recordList leaves 20 old rows shown and hides the panel.
                    if (response.data!=null) {
                        if (response.data.recordList!=null) {
                            list.clear();
                           ArrayList<Record> records = (ArrayList<Record>) response.data.recordList;
                            list.addAll(records);
                        }
                    }
                    // The panel shows the "none" text for an empty successful result, while the
                    // failure paths set the "error" text instead.
                    if (list.size()==0) {
                        ll_none.setVisibility(View.VISIBLE);
                        icon_none.setImageResource(R.drawable.moban_wu);
                        tv_none.setText(R.string.none);
                    } else {
                        ll_none.setVisibility(View.GONE);
                    }
                    // The first success creates the adapter and registers the listeners exactly
                    // once. Later refreshes only notify the adapter and stop the refresh
                    // indicator.
                    if (adapter==null) {
                        adapter = new TuijianAdapter(getActivity(),list);
                        recyclerView.setAdapter(adapter);
                        addListener();
                    } else {
                        adapter.notifyDataSetChanged();
                        recyclerView.refreshComplete();
                    }
                } else {
                    // A non-zero status is handled like a transport error: the error panel is
                    // shown and isLoadFailed is set, which allows the retry in
                    // onFragmentVisibleChange.
                    ll_none.setVisibility(View.VISIBLE);
                    icon_none.setImageResource(R.drawable.moban_wu);
                    tv_none.setText(R.string.error);
                    isLoadFailed = true;
                    if (adapter!=null) {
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
            LogUtils.log("TAG","show");
            // The automatic retry on becoming visible happens only before any adapter exists.
            // After the first success, reloading is left to pull-to-refresh.
            if (adapter==null & isLoadFailed) {
                LoadData();
            }
        } else {
            LogUtils.log("TAG","hide");
        }
    }
}
