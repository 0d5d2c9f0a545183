/*
 * Shows a paged list of experts for the user id and type passed in the fragment arguments, fetched
 * through MineModel, with pull-to-refresh, load-more and a back-to-top button. onCreateView
 * inflates the layout once and caches it, and initView binds the widgets and the footer. The first
 * time the fragment becomes visible, LoadData requests page 1 and replaces the shared list. The
 * first status 0 reply creates the adapter and only then calls addListener, so refresh, load-more
 * and scroll handling exist only after that point. loadMoreData appends later pages. Both paths
 * share list, page, isNoMore, isLoadFailed and adapter.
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
import efc.net.efcspace.adapter.CollectionZjAdapter;
import efc.net.efcspace.callback.ExpertListCallback;
import efc.net.efcspace.entity.Expert;
import efc.net.efcspace.entity.ExpertList;
import efc.net.efcspace.entity.Result;
import efc.net.efcspace.model.MineModel;
import efc.net.efcspace.utils.LogUtils;
import efc.net.efcspace.view.MyFooterView;

import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Request;

public class UserCollectionZjFragment extends BaseFragment {
    /**
     * Sent as the type parameter of every list request.
     */
    private int articleType;
    /**
     * Backing list handed to the adapter. Both load paths change it in place, so the adapter sees
     * new items after a notify call.
     */
    private ArrayList<Expert> list = new ArrayList<>();
    private CollectionZjAdapter adapter;
    private View view;
    private XRecyclerView recyclerView;
    private RoundedImageView imageView;
    private AVLoadingIndicatorView avi;
    /**
     * Page number of the latest request, starting at 1. loadMoreData raises it and steps it back
     * on failure. LoadData resets it.
     */
    private int page = 1;
    private int pageSize = 10;
    /**
     * Set when a load-more returns no data or no records; after that, onLoadMore only closes the
     * footer. Cleared by LoadData.
     */
    private boolean isNoMore = false;
    private LinearLayout ll_none;
    private ImageView icon_none;
    private TextView tv_none;
    /**
     * Set when the first-page request errors and cleared by a status 0 reply;
     * onFragmentVisibleChange reads it to retry.
     */
    private boolean isLoadFailed = false;
    private int userId;

    /**
     * 创建一个当前Fragment的实例
     *
     * @param type 不同类型的参数
     * @return
     */
    public static UserCollectionZjFragment newInstance(int type, int userId) {
        // The argument keys "type" and "userId" must match the keys read in onCreateView.
        UserCollectionZjFragment fragment = new UserCollectionZjFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);//绑定一些数据，利于Activity和Fragment之间的数据传递
        bundle.putInt("userId", userId);//绑定一些数据，利于Activity和Fragment之间的数据传递
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is kept, so returning to this fragment reuses it with its loaded list,
        // and initView runs only once.
        if (view == null) {
            Bundle arguments = getArguments();
            // Without arguments, both articleType and userId stay 0.
            if (arguments != null) {
                articleType = arguments.getInt("type");
                userId = arguments.getInt("userId");
            }
            view = inflater.inflate(R.layout.child_fragment_tuijian, container, false);
            initView();
        }
        return view;
    }

    private void addListener() {
        // A refresh always restarts from page 1. Once isNoMore is set, a load-more sends no
        // request.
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

        //滑动监听，处理一键置顶功能
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView view, int scrollState) {
                super.onScrollStateChanged(view, scrollState);
                // The cast relies on the LinearLayoutManager that initView sets.
                LinearLayoutManager layoutManager = (LinearLayoutManager) view.getLayoutManager();

                switch (scrollState) {
                    case RecyclerView.SCROLL_STATE_IDLE:
                        int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
                        // The button shows only when scrolling stops past position 10. For
                        // example, position 11 shows it and position 10 hides it.
                        if (firstVisibleItemPosition > 10) {
                            imageView.setVisibility(View.VISIBLE);
                        } else {
                            imageView.setVisibility(View.INVISIBLE);
                        }
                        break;

                    // Any motion hides the button; it is shown again only in the idle case.
                    case RecyclerView.SCROLL_STATE_DRAGGING://拖动
                        imageView.setVisibility(View.INVISIBLE);
                        break;

                    case RecyclerView.SCROLL_STATE_SETTLING://惯性滑动，加速度减小到0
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

    /**
     * Sends the request for the next page and appends its records to list. On error or a non-zero
     * status it rolls page back, so the next scroll asks for the same page again.
     */
    private void loadMoreData() {
        // The page number is raised before the request is sent, and stepped back when it fails.
        page++;
        // The request uses the raised page; after page 1 has loaded, this asks for page 2.
        MineModel.httpGetCollectionExpertList(getContext(), page, pageSize, articleType, userId, new ExpertListCallback() {

            @Override
            public void onError(Call call, Exception e, int id) {
                // Rolling back means a later load-more retries the page that failed.
                page--;
                recyclerView.loadMoreComplete();
            }

            @Override
            public void onResponse(Result<ExpertList> response, int id) {

                // Only status 0 counts as success. Any other status steps the page back and closes
                // the footer.
                if (response.status == 0) {
                    // A success with null data is treated as the end of the list.
                    if (response.data == null) {
                        isNoMore = true;
                        recyclerView.loadMoreComplete();
                        return;
                    }

                    ArrayList<Expert> expertList = (ArrayList<Expert>) response.data.recordList;
                    if (expertList == null || expertList.size() == 0) {
                        isNoMore = true;
                        recyclerView.loadMoreComplete();
                        return;
                    }
                    list.addAll(expertList);

                    if (adapter == null) {
                        adapter = new CollectionZjAdapter(getActivity(), list);
                        recyclerView.setAdapter(adapter);
                    } else {
                        // The insert range starts at the old size. For example, with 10 items and
                        // 10 new ones, the range starts at 10 and covers 10 rows.
                        adapter.notifyItemRangeInserted(list.size() - expertList.size(), expertList.size());
                    }
                } else {
                    // isNoMore stays false here, so a later scroll can retry.
                    page--;
                }
                // Reached on every path except the two early returns above, which close the footer
                // themselves.
                recyclerView.loadMoreComplete();
            }
        });
    }

    /**
     * Binds the widgets and sets up the layout manager, the refresh styles and a custom footer. It
     * is called once, from onCreateView.
     */
    private void initView() {
        avi = (AVLoadingIndicatorView) view.findViewById(R.id.avi);
        ll_none = (LinearLayout) view.findViewById(R.id.ll_none);
        // The empty panel stays hidden until a first-page load ends empty or fails.
        ll_none.setVisibility(View.GONE);
        icon_none = (ImageView) view.findViewById(R.id.none_icon);
        // Tapping the empty or error icon runs the first-page load again.
        icon_none.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoadData();
            }
        });
        tv_none = (TextView) view.findViewById(R.id.none_text);

        //recyclerview实现
        recyclerView = (XRecyclerView) view.findViewById(R.id.moban_rc);
        //浮动返回顶部按钮
        imageView = (RoundedImageView) view.findViewById(R.id.btn_reback);

        //设置布局管理器
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        //设置刷新样式
        recyclerView.setRefreshProgressStyle(7);
        recyclerView.setLoadingMoreProgressStyle(4);

        // Both completion callbacks give the footer the same text and hide its progress indicator;
        // only onLoadingMore shows the indicator.
        final MyFooterView myFooterView = new MyFooterView(getContext());
        recyclerView.setFootView(myFooterView, new CustomFooterViewCallBack() {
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
        // The first request waits until the fragment is first visible, not until onCreateView.
        LoadData();
    }

    /**
     * Loads page 1 and replaces the list. On the first success it creates the adapter and wires
     * the listeners.
     */
    private void LoadData() {
        // Pagination is reset before the request is sent. A failed refresh therefore still leaves
        // page at 1 and isNoMore false.
        isNoMore = false;
        page = 1;
        MineModel.httpGetCollectionExpertList(getContext(), page, pageSize, articleType, userId, new ExpertListCallback() {

            @Override
            public void onBefore(Request request, int id) {
                super.onBefore(request, id);
                // The loading indicator is shown for the life of the request and hidden again in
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
                //网络请求异常 显示i异常
                ll_none.setVisibility(View.VISIBLE);
                icon_none.setImageResource(R.drawable.moban_wu);
                tv_none.setText(R.string.error);
                isLoadFailed = true;//加载异常，切换fragment选中状态重新加载数据

                e.printStackTrace();
                LogUtils.log("TAG---tuijian", e.toString());
                // refreshComplete is called here only once an adapter exists.
                if (adapter != null) {
                    recyclerView.refreshComplete();
                }
            }

            @Override
            public void onResponse(Result<ExpertList> response, int id) {
                // A non-zero status leaves the list, the empty panel and isLoadFailed unchanged,
                // and only ends the refresh.
                if (response.status == 0) {
                    isLoadFailed = false;
                    if (response.data != null && response.data.recordList != null) {
                        // The list is replaced only when data is present. A success with null data
                        // or a null record list keeps the old items.
                        list.clear();
                        ArrayList<Expert> jsonList = (ArrayList<Expert>) response.data.recordList;
                        list.addAll(jsonList);
                    }

                    // Depends on list after any replacement. Kept old items therefore keep the
                    // empty panel hidden.
                    if (list.size() == 0) {
                        ll_none.setVisibility(View.VISIBLE);
                        icon_none.setImageResource(R.drawable.moban_wu);
                        tv_none.setText(R.string.none);
                    } else {
                        ll_none.setVisibility(View.GONE);
                    }

                    // addListener runs only when the adapter is first created, so the listeners
                    // are attached once. Until then there is no refresh or load-more handling.
                    if (adapter == null) {
                        adapter = new CollectionZjAdapter(getActivity(), list);
                        recyclerView.setAdapter(adapter);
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
            // Retries only while no adapter exists and the last first-page load errored. Once the
            // adapter exists, a visibility change never reloads.
            if (adapter == null && isLoadFailed) {
                LoadData();
            }
        }
    }

}
