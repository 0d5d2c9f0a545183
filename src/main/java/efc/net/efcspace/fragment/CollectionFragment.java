/*
 * Shows the user's collected records of one type in a vertical list, with pull-to-refresh and
 * paging. newInstance stores the type in the arguments, and onCreateView reads it back. LoadData
 * fetches page 1 when the fragment first becomes visible. loadMoreData appends later pages, and
 * both go through MineModel.httpGetCollectionList into the shared list. The first successful page
 * creates the adapter and only then calls addListener, so refresh and load-more are triggered by
 * the list only after that point. The fields page, isNoMore and isLoadFailed carry the paging and
 * retry state between these calls.
 */
package efc.net.efcspace.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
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
import efc.net.efcspace.model.MineModel;
import efc.net.efcspace.utils.LogUtils;
import efc.net.efcspace.view.MyFooterView;

import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Request;

public class CollectionFragment extends BaseFragment {
    private ImageView icon_none;
    private TextView tv_none;
    private XRecyclerView recyclerView;
    private RoundedImageView imageView;
    private TuijianAdapter adapter;
    /**
     * Records shown in the list. The list is handed to the adapter when the adapter is built and
     * is changed in place afterwards, and each change is followed by a notify call on the adapter.
     */
    private ArrayList<Record> list = new ArrayList<>();
    /**
     * Last page requested. LoadData resets it to 1, loadMoreData moves it forward, and it is
     * stepped back when a page request fails.
     */
    private int page = 1;
    private int pageSize = 10;
    private View view;
    private AVLoadingIndicatorView avi;
    private LinearLayout ll_none;
    /**
     * Set when a load-more returns no data or no records. From then on onLoadMore only ends the
     * loading state and sends no request, until LoadData clears the flag.
     */
    private boolean isNoMore = false;
    /**
     * Set when the page-1 request fails and cleared by any response with status 0;
     * onFragmentVisibleChange reads it to decide whether to retry.
     */
    private boolean isLoadFailed = false;
    /**
     * Passed to every collection request; it stays 0 when no arguments bundle was set.
     */
    private int articleType;

    public static CollectionFragment newInstance(int type) {
        CollectionFragment fragment = new CollectionFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is kept in a field, so a later onCreateView returns the same view,
        // list and adapter instead of inflating and wiring everything again.
        if (view == null) {
            Bundle bundle = getArguments();
            if (bundle != null) {
                articleType = bundle.getInt("type");
            }
            view = inflater.inflate(R.layout.child_fragment_tuijian, container, false);
            initView();
        }
        return view;
    }

    /**
     * Runs only where the adapter is first created, so these listeners are attached once.
     */
    private void addListener() {
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                LoadData();
            }

            @Override
            public void onLoadMore() {
                if (!isNoMore) {
                    loadMoreData();
                } else {
                    // Even with no request to make, loadMoreComplete is still needed to take the
                    // footer out of its loading state.
                    recyclerView.loadMoreComplete();
                }
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                switch (newState) {
                    // The back-to-top button appears only when scrolling stops with a first
                    // visible position above 10: position 11 shows it, while position 10 hides it.
                    // Dragging or settling always hides it.
                    case RecyclerView.SCROLL_STATE_IDLE//停止滚动状态
                            :
                        if (linearLayoutManager.findFirstVisibleItemPosition() > 10) {
                            imageView.setVisibility(View.VISIBLE);
                        } else {
                            imageView.setVisibility(View.INVISIBLE);
                        }
                        break;
                    case RecyclerView.SCROLL_STATE_DRAGGING//手指拖动状态
                            :
                        imageView.setVisibility(View.INVISIBLE);
                        break;
                    case RecyclerView.SCROLL_STATE_SETTLING://滚动状态
                        imageView.setVisibility(View.INVISIBLE);
                        break;
                    default:
                        break;
                }
            }
        });
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                recyclerView.smoothScrollToPosition(0);
            }
        });
    }

    private void loadMoreData() {
        // The page number moves on before the request, e.g. after the first load (page 1) this
        // asks for page 2 of 10. A failed request steps it back, so the next load-more asks for
        // the same page.
        page++;
        MineModel.httpGetCollectionList(getContext(), page, pageSize, articleType, new ResultArticleCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                // Undo the advance made before the request, so the same page is asked for next
                // time.
                page--;
                recyclerView.loadMoreComplete();
            }

            @Override
            public void onResponse(Result<Article> response, int id) {
                if (response.status == 0) {
                    if (response.data != null) {
                        ArrayList<Record> items = (ArrayList<Record>) response.data.recordList;
                        // An empty or missing page marks the end. The page counter stays advanced,
                        // which is harmless because no further page requests go out until LoadData
                        // resets it.
                        if (items != null && items.size() != 0) {
                            list.addAll(items);
                            if (adapter == null) {
                                adapter = new TuijianAdapter(getActivity(), list);
                                recyclerView.setAdapter(adapter);
                                addListener();
                            } else {
                                // Only the new rows are announced: with 10 rows before and 10
                                // received, the list holds 20 and the range starts at 20 - 10 = 10
                                // with a count of 10.
                                adapter.notifyItemRangeInserted(list.size() - items.size(), items.size());
                            }
                        } else {
                            isNoMore = true;
                            recyclerView.loadMoreComplete();
                            return;
                        }
                    } else {
                        isNoMore = true;
                        recyclerView.loadMoreComplete();
                        return;
                    }
                } else {
                    // A non-zero status counts as a failure and steps the page back, just as
                    // onError does.
                    page--;
                }
                recyclerView.loadMoreComplete();
            }
        });
    }

    /**
     * Needs the view field to be set first, which onCreateView does just before calling this.
     */
    private void initView() {
        avi = view.findViewById(R.id.avi);
        ll_none = view.findViewById(R.id.ll_none);
        // The empty/error panel stays hidden until a request reports no records or fails.
        ll_none.setVisibility(View.GONE);
        icon_none = view.findViewById(R.id.none_icon);
        // Tapping the empty or error icon reloads page 1.
        icon_none.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoadData();
            }
        });
        tv_none = view.findViewById(R.id.none_text);
        recyclerView = view.findViewById(R.id.moban_rc);
        imageView = view.findViewById(R.id.btn_reback);
        LinearLayoutManager llm = new LinearLayoutManager(getContext(), OrientationHelper.VERTICAL, false);
        recyclerView.setLayoutManager(llm);

        recyclerView.setRefreshProgressStyle(7);
        recyclerView.setLoadingMoreProgressStyle(4);

        // The footer follows the XRecyclerView callbacks: while loading it shows its spinner and
        // loading text, and on completion or no-more it hides the spinner.
        MyFooterView footerView = new MyFooterView(getContext());
        recyclerView.setFootView(footerView, new CustomFooterViewCallBack() {
            @Override
            public void onLoadingMore(View yourFooterView) {
                MyFooterView footer = (MyFooterView) yourFooterView;
                footer.setMtText("正在加载...");
                footer.hideProcessAvi(false);
            }

            @Override
            public void onLoadMoreComplete(View yourFooterView) {
                MyFooterView footer = (MyFooterView) yourFooterView;
                footer.setMtText("没有更多了");
                footer.hideProcessAvi(true);
            }

            @Override
            public void onSetNoMore(View yourFooterView, boolean noMore) {
                MyFooterView footer = (MyFooterView) yourFooterView;
                footer.setMtText("没有更多了");
                footer.hideProcessAvi(true);
            }
        });
    }

    @Override
    protected void onFragmentFirstVisible() {
        super.onFragmentFirstVisible();
        // Page 1 is fetched on first visibility rather than when the view is created.
        LoadData();
    }

    /**
     * Resets page and isNoMore before the request, so a pull-to-refresh or a retry also re-enables
     * paging.
     */
    private void LoadData() {
        isNoMore = false;
        page = 1;
        MineModel.httpGetCollectionList(getContext(), page, pageSize, articleType, new ResultArticleCallback() {
            @Override
            public void onBefore(Request request, int id) {
                super.onBefore(request, id);
                // The indicator stays visible for the whole request and is hidden again in
                // onAfter.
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
                ll_none.setVisibility(View.VISIBLE);
                icon_none.setImageResource(R.drawable.moban_wu);
                tv_none.setText(R.string.error);
                isLoadFailed = true;
                LogUtils.log("TAG---tuijian", e.toString());
                // refreshComplete is only called once the adapter exists, because the refresh
                // listener is attached together with the adapter; before that, no pull-to-refresh
                // can be running.
                if (adapter != null) {
                    recyclerView.refreshComplete();
                }
            }

            @Override
            public void onResponse(Result<Article> response, int id) {
                if (response.status == 0) {
                    isLoadFailed = false;
                    if (response.data != null && response.data.recordList != null) {
                        // The list is refilled in place rather than replaced; with null data or
                        // a null record list the old items stay.
                        list.clear();
                        list.addAll(response.data.recordList);
                    }
                    // Also covers a response whose data is null while the list was already empty.
                    if (list.size() == 0) {
                        ll_none.setVisibility(View.VISIBLE);
                        icon_none.setImageResource(R.drawable.moban_wu);
                        tv_none.setText(R.string.none);
                    } else {
                        ll_none.setVisibility(View.GONE);
                    }
                    // The first success builds the adapter and the listeners. Later successes
                    // redraw every row and end the pull-to-refresh.
                    if (adapter == null) {
                        adapter = new TuijianAdapter(getActivity(), list);
                        recyclerView.setAdapter(adapter);
                        addListener();
                    } else {
                        adapter.notifyDataSetChanged();
                        recyclerView.refreshComplete();
                    }
                } else {
                    // A non-zero status keeps the old rows and leaves isLoadFailed as it was.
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
        // Retries page 1 when the fragment becomes visible again, but only if no adapter exists
        // yet and the last page-1 request failed.
        if (isVisible) {
            if (adapter == null) {
                if (isLoadFailed) {
                    LoadData();
                }
            }
        }
    }
}
