/*
 * Shows a paged list of one user's collected articles of a given type, with a loading spinner, an
 * empty/error panel and a back-to-top button. Pages are requested through
 * MineModel.httpGetCollectionList using the articleType and userId taken from the fragment
 * arguments. LoadData runs the first time the fragment becomes visible, replaces the shared list,
 * and on its first success creates the adapter and calls addListener. The adapter wires refresh,
 * load-more and scroll handling. Load-more appends further pages. A non-zero status on the first
 * load only stops the refresh indicator and does not show the error panel.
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
import efc.net.efcspace.model.MineModel;
import efc.net.efcspace.utils.LogUtils;
import efc.net.efcspace.view.MyFooterView;

import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Request;

public class UserCollectionFragment extends BaseFragment {
    private ImageView icon_none;
    private TextView tv_none;
    private AVLoadingIndicatorView avi;
    private LinearLayout ll_none;
    private XRecyclerView recyclerView;
    private View view;
    private RoundedImageView imageView;

    /**
     * The adapter holds this same list instance, so changes to it become visible through the
     * notify calls that follow them.
     */
    private ArrayList<Record> list = new ArrayList<>();
    private TuijianAdapter adapter;

    /**
     * Read from the "type" argument. Together with userId, it selects which collection each page
     * request returns.
     */
    private int articleType;
    //当前页
    private int page = 1;
    //每一页的大小
    private int pageSize = 10;
    //判断是否加载完所有数据的标志
    private boolean isNoMore = false;
    //判断是否加载失败的标志
    private boolean isLoadFailed = false;
    private int userId;

    /**
     * 用户收藏Fragment
     */
    public static UserCollectionFragment newInstance(int articleType,int userId) {
        // The article type and user id are stored under the keys "type" and "userId", which
        // onCreateView reads back.
        UserCollectionFragment fragment = new UserCollectionFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", articleType);
        bundle.putInt("userId",userId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated root is cached, so later calls return it without reading arguments or
        // running initView again.
        if (view == null) {
            Bundle bundle = getArguments();
            if (bundle != null) {
                this.articleType = bundle.getInt("type");
            }
            this.userId = bundle.getInt("userId");
            view = inflater.inflate(R.layout.child_fragment_tuijian, container, false);
            initView();
        }

        return view;
    }

    private void addListener() {
        // A refresh restarts from page 1. Once isNoMore is set, load-more skips the request but
        // still ends the list's loading-more state.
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
        // The back-to-top button stays hidden during dragging and settling. It appears only when
        // the list rests with its first visible position greater than 10.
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
        // page has already been incremented, so this asks for the next page of the user's
        // collection of this type.
        MineModel.httpGetCollectionList(getContext(), page, pageSize, articleType, userId,new ResultArticleCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                page--;
                recyclerView.loadMoreComplete();
            }

            @Override
            public void onResponse(Result<Article> response, int id) {
                if (response.status == 0) {
                    // A null data object ends paging the same way an empty record list does.
                    // isNoMore stays set until LoadData resets it.
                    if (response.data==null) {
                        isNoMore = true;
                        recyclerView.loadMoreComplete();
                        return;
                    }
                   ArrayList<Record> records = (ArrayList<Record>) response.data.recordList;
                    if (records==null||records.size()==0) {
                        isNoMore = true;
                        recyclerView.loadMoreComplete();
                        return;
                    }
                    list.addAll(records);
                    // If no adapter exists yet, this path also creates one and registers the
                    // listeners, matching LoadData's first-success branch.
                    if (adapter==null) {
                        adapter = new TuijianAdapter(getActivity(),list);
                        recyclerView.setAdapter(adapter);
                        addListener();
                    }else {
                        // Appended rows start at the old size. For example, 10 existing rows plus
                        // 5 new ones insert 5 items starting at position 15 - 5 = 10.
                        adapter.notifyItemRangeInserted(list.size() - records.size(), records.size());
                    }
                } else {
                    // A non-zero status steps the page back, so the next load-more asks for the
                    // same page again.
                    page--;
                }
                recyclerView.loadMoreComplete();
            }
        });
    }

    /**
     * Finds the widgets in the cached root, hides the empty/error panel until a result arrives,
     * and makes a tap on its icon rerun LoadData.
     */
    private void initView() {
        avi = (AVLoadingIndicatorView) view.findViewById(R.id.avi);
        ll_none = (LinearLayout) view.findViewById(R.id.ll_none);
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
        // The footer text and spinner follow the loading-more, complete and no-more states.
        // Complete and no-more look the same.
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
     * The first request is deferred until BaseFragment reports that the fragment is visible for
     * the first time.
     */
    @Override
    protected void onFragmentFirstVisible() {
        super.onFragmentFirstVisible();
        LoadData();
    }

    /**
     * Clears isNoMore and resets page to 1, so a refresh starts numbering over and load-more works
     * again. The spinner is shown in onBefore and hidden in onAfter.
     */
    private void LoadData() {
        isNoMore = false;
        page = 1;
        MineModel.httpGetCollectionList(getContext(), page, pageSize, articleType, userId, new ResultArticleCallback() {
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
                // A transport error shows the error panel and sets isLoadFailed. The refresh
                // indicator is stopped only if the adapter, and so pull-to-refresh, already
                // exists.
                e.printStackTrace();
                ll_none.setVisibility(View.VISIBLE);
                icon_none.setImageResource(R.drawable.moban_wu);
                tv_none.setText(R.string.error);
                isLoadFailed = true;
                LogUtils.log("TAG---tuijian",e.toString());
                if (adapter!=null) {
                    recyclerView.refreshComplete();
                }
            }

            @Override
            public void onResponse(Result<Article> response, int id) {
                if (response.status==0) {
                    isLoadFailed = false;
                    // The old rows are replaced only when a record list is present. With null
                    // data, the previous rows remain and decide whether the empty panel shows.
                    if (response.data!=null && response.data.recordList!=null) {
                        list.clear();
                        list.addAll(response.data.recordList);
                    }
                    // An empty successful result shows the "none" text, distinct from the "error"
                    // text used when the request fails.
                    if (list.size()==0) {
                        ll_none.setVisibility(View.VISIBLE);
                        icon_none.setImageResource(R.drawable.moban_wu);
                        tv_none.setText(R.string.none);
                    } else {
                        ll_none.setVisibility(View.GONE);
                    }
                    // The first success builds the adapter and registers the listeners once. Later
                    // refreshes notify the whole data set and stop the refresh indicator.
                    if (adapter==null) {
                        adapter = new TuijianAdapter(getActivity(),list);
                        recyclerView.setAdapter(adapter);
                        addListener();
                    } else {
                        adapter.notifyDataSetChanged();
                        recyclerView.refreshComplete();
                    }
                }else {
                    // A non-zero status leaves the panel and isLoadFailed as they were and only
                    // stops a running refresh. The visibility retry therefore depends on whatever
                    // the earlier loads set.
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
            // LoadData reruns automatically only while no adapter exists and the last transport
            // error left isLoadFailed set.
            if (adapter==null & isLoadFailed) {
                LoadData();
            }
        }
    }
}
