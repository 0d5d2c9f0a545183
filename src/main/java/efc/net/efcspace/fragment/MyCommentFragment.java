/*
 * Shows a paged list of comments fetched through MineModel.httpGetCommentList for the type given
 * to newInstance. The screen has a loading spinner, an empty/error panel, pull-to-refresh,
 * load-more and a back-to-top button. onCreateView inflates the layout once and initView binds the
 * widgets. The first time the fragment becomes visible it calls LoadData, which resets paging to
 * page 1 and replaces the shared list. The refresh, load-more and scroll listeners from
 * addListener are attached only when the first successful response creates the adapter, so before
 * that the list cannot be pulled or paged. loadMoreData appends further pages to the same list,
 * sharing page and isNoMore with LoadData.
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
import efc.net.efcspace.adapter.MyCommentAdapter;
import efc.net.efcspace.callback.CommentListCallback;
import efc.net.efcspace.entity.Comment;
import efc.net.efcspace.entity.CommentList;
import efc.net.efcspace.entity.Result;
import efc.net.efcspace.model.MineModel;
import efc.net.efcspace.utils.LogUtils;
import efc.net.efcspace.view.MyFooterView;

import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Request;

/**
 * @基本描述：我的评论Fragment
 */
public class MyCommentFragment extends BaseFragment {

    /**
     * Root view cached after the first onCreateView, so later calls return the same inflated
     * layout with its widgets still bound.
     */
    private View view;
    private AVLoadingIndicatorView avi;
    private LinearLayout ll_none;
    private ImageView icon_none;
    private TextView tv_none;
    private XRecyclerView recyclerView;
    private RoundedImageView imageView;

    /**
     * Rows for the adapter. LoadData replaces its contents and loadMoreData appends to it, both in
     * place, so the adapter is never rebuilt after it is first created.
     */
    private ArrayList<Comment> list = new ArrayList<>();
    /**
     * Stays null until the first successful response. LoadData and onFragmentVisibleChange use
     * null here to tell that no data has been shown yet.
     */
    private MyCommentAdapter adapter;
    //当前页
    private int page = 1;
    //每页加载条数
    private int pageSize = 10;

    /**
     * Read from the "type" argument in onCreateView and sent with every comment-list request; it
     * stays 0 when no arguments were set.
     */
    private int articleType;

    //是否还有更多数据
    private boolean isNoMore = false;

    /**
     * Set when a first-page request fails and cleared on a status-0 response;
     * onFragmentVisibleChange uses it to decide whether to retry.
     */
    private boolean isLoadFailed = false;

    /**
     * The type goes into the arguments bundle rather than a field, so Android restores it if the
     * fragment is recreated, and onCreateView reads it back.
     */
    public static MyCommentFragment newInstance(int type) {
        MyCommentFragment fragment = new MyCommentFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Inflating only when no view is cached means the arguments are read and initView runs
        // once per fragment instance, even if the view is requested again.
        if (view == null) {
            // 获取到传递的参数
            Bundle bundle = getArguments();
            if (bundle != null) {
                articleType = bundle.getInt("type");
            }
            view = inflater.inflate(R.layout.child_fragment_tuijian, container, false);
            initView();
        }
        return view;
    }

    private void addListener() {
        //刷新和加载更多监听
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
                    recyclerView.loadMoreComplete();
                }
            }
        });
        //滚动监听
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                LinearLayoutManager layoutManager = (LinearLayoutManager)
                        recyclerView.getLayoutManager();
                // The back-to-top button appears only when scrolling stops with the first visible
                // position above 10, e.g. position 11 shows it and 10 hides it. Any drag or fling
                // hides it.
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE://当屏幕停止滚动时
                        int firstVisibleItemPosition =
                                layoutManager.findFirstVisibleItemPosition();
                        if (firstVisibleItemPosition > 10) {
                            imageView.setVisibility(View.VISIBLE);
                        } else {
                            imageView.setVisibility(View.INVISIBLE);
                        }
                        break;
                    case RecyclerView.SCROLL_STATE_DRAGGING://滚动屏幕时
                        imageView.setVisibility(View.INVISIBLE);
                        break;
                    case RecyclerView.SCROLL_STATE_SETTLING:
                        imageView.setVisibility(View.INVISIBLE);
                        break;
                    default:
                        break;
                }
            }
        });

        //返回顶部监听事件
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                recyclerView.smoothScrollToPosition(0);
            }
        });
    }

    //加载更多数据
    private void loadMoreData() {
        // The page number advances before the request and steps back if the request fails.
        page += 1;
        // For example, from page 2 this asks for page 3 with 10 items. On an error or a non-zero
        // status, page drops back to 2, so the next load-more asks for page 3 again.
        MineModel.httpGetCommentList(getContext(),
                page, pageSize, articleType, new CommentListCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        page--;
                        recyclerView.loadMoreComplete();
                    }

                    @Override
                    public void onResponse(Result<CommentList> response, int id) {
                        // Status 0 counts as success. A null data object or an empty record list
                        // marks the end of the data, and isNoMore then blocks further requests
                        // until LoadData resets it.
                        if (response.status == 0) {
                            if (response.data == null) {
                                //说明已经没有更多数据可以加载了
                                isNoMore = true;
                                recyclerView.loadMoreComplete();
                                return;
                            }
                            ArrayList<Comment> returnList =
                                    (ArrayList<Comment>) response.data.recordList;
                            if (returnList == null || returnList.size() == 0) {
                                //说明已经没有更多数据可以加载了
                                isNoMore = true;
                                recyclerView.loadMoreComplete();
                                return;
                            }
                            // New rows are appended and announced as an inserted range. With 10
                            // rows shown and 10 returned, list grows to 20 and positions 10
                            // through 19 are reported as inserted.
                            list.addAll(returnList);
                            if (adapter == null) {
                                adapter = new MyCommentAdapter(getActivity(), list);
                                recyclerView.setAdapter(adapter);
                            } else {
                                adapter.notifyItemRangeInserted(list.size() - returnList.size(),
                                        returnList.size());
                            }
                        } else {
                            page--;
                        }
                        // Reached on a successful append and on a non-zero status, so the footer
                        // leaves its loading state either way.
                        recyclerView.loadMoreComplete();
                    }
                });
    }

    /**
     * Binds the widgets of the inflated layout. It must run after view is assigned, because every
     * lookup goes through it.
     */
    private void initView() {
        avi = view.findViewById(R.id.avi);
        ll_none = view.findViewById(R.id.ll_none);
        // The empty/error panel starts hidden and is shown only by LoadData results; tapping its
        // icon retries the first-page load.
        ll_none.setVisibility(View.GONE);
        icon_none = view.findViewById(R.id.none_icon);
        icon_none.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LoadData();
            }
        });
        tv_none = view.findViewById(R.id.none_text);
        recyclerView = view.findViewById(R.id.moban_rc);
        imageView = (RoundedImageView) view.findViewById(R.id.btn_reback);

        // A vertical LinearLayoutManager is needed because the scroll listener casts
        // getLayoutManager() to LinearLayoutManager to find the first visible position.
        LinearLayoutManager manager = new LinearLayoutManager(getContext(),
                LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(manager);
        recyclerView.setRefreshProgressStyle(7);
        recyclerView.setLoadingMoreProgressStyle(4);

        // The custom footer replaces the default one. It shows the loading label with its spinner
        // while a page loads, and the no-more label with the spinner hidden both when loading
        // completes and when no-more is set.
        MyFooterView myFooterView = new MyFooterView(getContext());
        recyclerView.setFootView(myFooterView, new CustomFooterViewCallBack() {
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
            public void onSetNoMore(View yourFooterView, boolean isNoMore) {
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
    }

    //加载数据
    private void LoadData() {
        // Resetting isNoMore and page first lets load-more resume from page 2 after any refresh,
        // including a refresh after the list was exhausted.
        isNoMore = false;
        page = 1;
        MineModel.httpGetCommentList(getContext(), page, pageSize,
                articleType, new CommentListCallback() {
                    // onBefore and onAfter wrap the request to show and then hide the spinner.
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

                    // On a request failure the panel shows the error text and isLoadFailed is set,
                    // so a later visibility change retries if no adapter exists. refreshComplete
                    // ends any pull-to-refresh in progress.
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        e.printStackTrace();
                        ll_none.setVisibility(View.VISIBLE);
                        icon_none.setImageResource(R.drawable.moban_wu);
                        tv_none.setText(R.string.error);
                        isLoadFailed = true;
                        LogUtils.log("TAG---tuijian", e.toString());
                        recyclerView.refreshComplete();
                    }

                    @Override
                    public void onResponse(Result<CommentList> response, int id) {
                        // Only a status-0 response changes the list or the panel; any other status
                        // leaves both as they were and just ends the refresh.
                        if (response.status == 0) {
                            isLoadFailed = false;
                            CommentList data = response.data;
                            // The list is replaced only when both data and its recordList are
                            // non-null; otherwise the existing rows stay, and the emptiness check
                            // below runs on them.
                            if (data != null && data.recordList != null) {
                                ArrayList<Comment> returnList = (ArrayList<Comment>) data.recordList;
                                list.clear();
                                list.addAll(returnList);
                            }
                            if (list.size() == 0) {
                                ll_none.setVisibility(View.VISIBLE);
                                icon_none.setImageResource(R.drawable.moban_wu);
                                tv_none.setText(R.string.none);
                            } else {
                                ll_none.setVisibility(View.GONE);
                            }
                            // The first success creates the adapter and attaches the listeners
                            // exactly once; later successes only notify the existing adapter that
                            // the contents were replaced.
                            if (adapter == null) {
                                adapter = new MyCommentAdapter(getContext(), list);

                                //设置适配器
                                recyclerView.setAdapter(adapter);
                                //添加监听器
                                addListener();
                            } else {
                                adapter.notifyDataSetChanged();
                            }
                        }
                        recyclerView.refreshComplete();
                    }
                });
    }

    @Override
    protected void onFragmentVisibleChange(boolean isVisible) {
        super.onFragmentVisibleChange(isVisible);
        if (isVisible) {
            // Retries only when nothing has been shown yet and the last first-page load failed, so
            // returning to a populated list does not fetch it again.
            if (adapter == null && isLoadFailed) {
                LoadData();
            }
        }
    }
}
