/*
 * Shows search results for one search key and article type as a three-column grid, filled page by
 * page from SearchModel.httpSearchResult. onCreateView inflates and caches the view once and
 * initView finds the widgets; onFragmentFirstVisible then calls LoadData, which starts again at
 * page 1 and refills the list that the adapter shares. Only the first successful response creates
 * the adapter and calls addListener, so refresh, load-more and back-to-top are unavailable until
 * then. loadMoreData adds later pages to the same list; isNoMore and isLoadFailed gate further
 * page requests and the retry when the fragment becomes visible again.
 */
package efc.net.efcspace.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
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
import efc.net.efcspace.adapter.CpkAdapter;
import efc.net.efcspace.callback.ResultArticleCallback;
import efc.net.efcspace.entity.Article;
import efc.net.efcspace.entity.Record;
import efc.net.efcspace.entity.Result;
import efc.net.efcspace.model.SearchModel;
import efc.net.efcspace.utils.LogUtils;
import efc.net.efcspace.view.MyFooterView;

import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Request;

public class SearchProductFragment extends BaseFragment {
    private View view;
    /**
     * Same list object the adapter reads; refreshes clear and refill it, load-more appends, and
     * the adapter is only told what changed.
     */
    private ArrayList<Record> list = new ArrayList<>();
    private int articleType;
    private String key;
    private LinearLayout ll_none;
    private TextView tv_none;
    private ImageView icon_none;
    private XRecyclerView recyclerView;
    private RoundedImageView imageView;
    private AVLoadingIndicatorView avi;
    /**
     * Page most recently requested; LoadData always restarts it at 1.
     */
    private int page = 1;
    private int pageSize = 10;
    private CpkAdapter adapter;
    /**
     * Becomes true when a later page returns no records, so onLoadMore only ends the footer
     * animation until the next LoadData.
     */
    private boolean isNoMore = false;
    /**
     * Records that a first-page request failed; onFragmentVisibleChange uses it to retry.
     */
    private boolean isLoadFailed = false;

    /**
     * create a new instance for the given article type and search key
     */
    public static SearchProductFragment newInstance(int type, String key) {
        SearchProductFragment fragment = new SearchProductFragment();
        Bundle args = new Bundle();
        args.putInt("type", type);
        args.putString("key", key);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Because the view is cached, arguments are read and initView runs only on the first
        // onCreateView.
        if (view == null) {
            Bundle bundle = getArguments();
            if (bundle != null) {
                articleType = bundle.getInt("type");
                key = bundle.getString("key");
            }
            view = inflater.inflate(R.layout.child_fragment_tuijian, container, false);
            initView();
        }
        return view;
    }

    private void addListener() {
        // Reached only when the adapter is first created, so listeners are not added twice.
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                LoadData();
            }

            @Override
            public void onLoadMore() {
                // Past the last page no request is sent, but loadMoreComplete still ends the
                // footer's loading state.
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
                // GridLayoutManager extends LinearLayoutManager, so this cast holds for the
                // three-column grid.
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE:
                        // The first visible position counts items, not rows: in three columns
                        // position 12 sits on the fifth row and shows the button, position 9 hides
                        // it.
                        int index = layoutManager.findFirstVisibleItemPosition();
                        if (index > 10) {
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
        // Incremented before the call and decremented on error or non-zero status, so a failed
        // page 3 leaves page at 2 and the next scroll retries page 3.
        page = page + 1;
        SearchModel.httpSearchResult(getContext(), page, pageSize, key, articleType, new ResultArticleCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                page--;
                recyclerView.loadMoreComplete();
            }

            @Override
            public void onResponse(Result<Article> response, int id) {
                if (response.status == 0) {
                    // Missing data or an empty record list under status 0 ends paging; page is not
                    // stepped back.
                    if (response.data == null || response.data.recordList == null) {
                        isNoMore = true;
                        recyclerView.loadMoreComplete();
                        return;
                    }
                    ArrayList<Record> listdata = (ArrayList<Record>) response.data.recordList;
                    if (listdata == null || listdata.size() == 0) {
                        isNoMore = true;
                        recyclerView.loadMoreComplete();
                        return;
                    }
                    list.addAll(listdata);
                    // Creates the adapter and wires listeners if none was set up yet.
                    if (adapter == null) {
                        adapter = new CpkAdapter(getActivity(), list);
                        recyclerView.setAdapter(adapter);
                        addListener();
                    } else {
                        // Inserted range starts at the previous size: from 30 to 40 rows, 10 rows
                        // are inserted at position 30.
                        adapter.notifyItemRangeInserted(list.size() - listdata.size(), listdata.size());
                    }
                } else {
                    page--;
                }
                // Also reached when status is non-zero, so the footer always stops loading.
                recyclerView.loadMoreComplete();
            }
        });
    }

    private void initView() {
        avi = (AVLoadingIndicatorView) view.findViewById(R.id.avi);
        ll_none = (LinearLayout) view.findViewById(R.id.ll_none);
        ll_none.setVisibility(View.GONE);
        icon_none = (ImageView) view.findViewById(R.id.none_icon);
        // The icon on the empty or error panel reloads page 1; until the first success it is the
        // only manual way to retry.
        icon_none.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoadData();
            }
        });
        tv_none = (TextView) view.findViewById(R.id.none_text);
        recyclerView = (XRecyclerView) view.findViewById(R.id.moban_rc);
        imageView = (RoundedImageView) view.findViewById(R.id.btn_reback);
        // Three items per row.
        GridLayoutManager manager = new GridLayoutManager(getContext(), 3);
        recyclerView.setLayoutManager(manager);
        recyclerView.setRefreshProgressStyle(7);
        recyclerView.setLoadingMoreProgressStyle(4);
        MyFooterView myFootView = new MyFooterView(getContext());
        // Loading shows "正在加载..." (loading) with the indicator; completion and the end both show
        // "没有更多了" (no more) without it.
        recyclerView.setFootView(myFootView, new CustomFooterViewCallBack() {
            @Override
            public void onLoadingMore(View yourFooterView) {
                MyFooterView myFooterView = (MyFooterView) yourFooterView;
                myFooterView.setMtText("正在加载...");
                myFooterView.hideProcessAvi(false);
            }

            @Override
            public void onLoadMoreComplete(View yourFooterView) {
                MyFooterView myFooterView = (MyFooterView) yourFooterView;
                myFooterView.setMtText("没有更多了");
                myFooterView.hideProcessAvi(true);
            }

            @Override
            public void onSetNoMore(View yourFooterView, boolean isNoMore) {
                MyFooterView myFooterView = (MyFooterView) yourFooterView;
                myFooterView.setMtText("没有更多了");
                myFooterView.hideProcessAvi(true);
            }
        });
    }

    @Override
    protected void onFragmentFirstVisible() {
        super.onFragmentFirstVisible();
        LoadData();
    }

    private void LoadData() {
        // Clears the end flag and restarts paging at 1 before each full reload.
        isNoMore = false;
        page = 1;
        SearchModel.httpSearchResult(getContext(), page, pageSize, key, articleType, new ResultArticleCallback() {
            @Override
            public void onBefore(Request request, int id) {
                super.onBefore(request, id);
                // Spinner visible from onBefore to onAfter of each first-page request.
                avi.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAfter(int id) {
                super.onAfter(id);
                avi.setVisibility(View.GONE);
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                e.printStackTrace();
                LogUtils.log("TAG---tuijian" + articleType, e.toString());
                ll_none.setVisibility(View.VISIBLE);
                icon_none.setImageResource(R.drawable.moban_wu);
                tv_none.setText(R.string.error);
                isLoadFailed = true;
                // Before the adapter exists no pull-to-refresh can be running, so refreshComplete
                // is skipped.
                if (adapter != null) {
                    recyclerView.refreshComplete();
                }
            }

            @Override
            public void onResponse(Result<Article> response, int id) {
                if (response.status == 0) {
                    isLoadFailed = false;
                    // Null data keeps the old rows; data without a record list empties them.
                    if (response.data != null) {
                        list.clear();
                        if (response.data.recordList != null) {
                            list.addAll(response.data.recordList);
                        }
                    }
                    // An empty grid shows the panel with the "none" text and the same icon used
                    // for errors.
                    if (list.size() == 0) {
                        ll_none.setVisibility(View.VISIBLE);
                        icon_none.setImageResource(R.drawable.moban_wu);
                        tv_none.setText(R.string.none);
                    } else {
                        ll_none.setVisibility(View.GONE);
                    }
                    // First success builds the adapter and wires listeners; later ones redraw
                    // everything and end the refresh animation.
                    if (adapter == null) {
                        adapter = new CpkAdapter(getActivity(), list);
                        recyclerView.setAdapter(adapter);
                        addListener();
                    } else {
                        adapter.notifyDataSetChanged();
                        recyclerView.refreshComplete();
                    }
                } else {
                    // A non-zero status changes no rows and no flags, only ending a
                    // pull-to-refresh.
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
            // An automatic retry happens only when no adapter was ever created and the last
            // first-page load failed.
            if (adapter == null) {
                if (isLoadFailed) {
                    LoadData();
                }
            }
        }
    }
}
