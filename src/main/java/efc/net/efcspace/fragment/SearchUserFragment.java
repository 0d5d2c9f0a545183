/*
 * Shows a paged list of users that match a search key, fetched through
 * MianModel.httpGetSearchUserList and displayed through FollowAdapter. The first page is requested
 * from onFragmentFirstVisible. LoadData restarts at page 1 and refills the shared list, while
 * loadMoreData appends the next page to that same list. The adapter and the scroll, refresh and
 * load-more listeners are all created together on the first successful response, so paging and
 * refresh requests can only start after that. A failed first load shows a retry panel, and the
 * load runs again on a tap or when the fragment becomes visible again.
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
import efc.net.efcspace.adapter.FollowAdapter;
import efc.net.efcspace.callback.FollowListCallback;
import efc.net.efcspace.entity.Follow;
import efc.net.efcspace.entity.FollowList;
import efc.net.efcspace.entity.Result;
import efc.net.efcspace.model.MianModel;
import efc.net.efcspace.utils.LogUtils;
import efc.net.efcspace.view.MyFooterView;

import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Request;

public class SearchUserFragment extends BaseFragment {
    private View view;
    private XRecyclerView recyclerView;
    private ImageView icon_none;
    private TextView tv_none;
    private LinearLayout ll_none;
    private int channelId;
    /**
     * There is one list instance for the fragment's whole life. Loads clear and refill it and
     * load-more appends to it, but it is never reassigned, and the adapter is constructed from it.
     */
    private ArrayList<Follow> list = new ArrayList<Follow>();
    private FollowAdapter adapter;
    private RoundedImageView imageView;
    private AVLoadingIndicatorView avi;
    /**
     * This is a 1-based page number. loadMoreData increments it before the request and decrements
     * it on any failure, so after a failed page 3 it goes back to 2 and the next attempt asks for
     * page 3 again.
     */
    private int page = 1;
    /**
     * This value is sent with every request, for both the first page and each later page.
     */
    private int pageSize = 20;
    private int articleType;
    private String key;
    /**
     * This flag is set once a load-more returns no data or an empty page. While it is set,
     * onLoadMore finishes straight away without a request, and only LoadData clears it.
     */
    private boolean isNoMore = false;
    /**
     * This flag is true after a first-page request ends in onError. A non-zero status does not set
     * it. onFragmentVisibleChange reads it to decide whether to retry.
     */
    private boolean isLoadFailed = false;

    /**
     * The type and key are packed into the arguments so they are kept if the fragment is
     * recreated. onCreateView reads them back under the same keys.
     */
    public static SearchUserFragment newInstance(int type, String key){
        SearchUserFragment fragment = new SearchUserFragment();

        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        bundle.putString("key", key);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is cached in the field. A second call returns the same view without
        // reading the arguments again or rebuilding it.
        if (view == null){
            Bundle bundle=getArguments();
            if (bundle != null){
                articleType = bundle.getInt("type");
            }
            key= bundle.getString("key");
            view = inflater.inflate(R.layout.child_fragment_tuijian,container,false);
            initView();
        }
        return view;
    }

    //RecyclerView的滑动监听
    private void addListener() {
        // Pull-to-refresh reloads from page 1. Load-more asks for the next page unless isNoMore is
        // set, in which case the footer is just told the load has finished.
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
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
                switch (newState) {
                    // 空闲状态
                    case RecyclerView.SCROLL_STATE_IDLE:
                        // The back-to-top button appears only when scrolling stops with the first
                        // visible item past index 10, so index 11 shows it and index 10 hides it.
                        // Any drag or fling hides it again.
                        int position=manager.findFirstVisibleItemPosition();
                        if (position>10)
                            imageView.setVisibility(View.VISIBLE);
                        else
                            imageView.setVisibility(View.INVISIBLE);
                        break;
                    // 滚动状态
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        imageView.setVisibility(View.INVISIBLE);
                        break;
                    // 惯性滑动状态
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

    /**
     * 加载更多数据
     */
    private void loadMoreData() {
        // The page is advanced before the request. Both failure paths below undo this so that the
        // same page is asked for on the next attempt.
        page++;
        MianModel.httpGetSearchUserList(getContext(), page, pageSize, key, new FollowListCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                // Rolls back the page and takes the footer out of its loading state.
                page--;
                recyclerView.loadMoreComplete();
            }

            @Override
            public void onResponse(Result<FollowList> response, int id) {
                if (response.status == 0){
                    // A missing body or a null list counts as the end of the results. The page is
                    // not rolled back here, but LoadData resets it anyway.
                    if (response.data == null || response.data.recordList == null){
                        isNoMore = true;
                        recyclerView.loadMoreComplete();
                        return;
                    }
                    ArrayList<Follow> tempList =  (ArrayList<Follow>) response.data.recordList;
                    if (tempList.size() == 0){
                        isNoMore = true;
                        recyclerView.loadMoreComplete();
                        return;
                    }
                    list.addAll(tempList);
                    // Builds the adapter and registers the listeners if no earlier load has done
                    // so, the same way LoadData does.
                    if (adapter == null){
                        adapter=new FollowAdapter(getActivity(),list);
                        recyclerView.setAdapter(adapter);
                        addListener();
                    }else{
                        // New rows go on the tail, so the start index is the old size. With 20
                        // rows and 20 new ones, the list grows to 40 and positions 20 to 39 are
                        // announced.
                        adapter.notifyItemRangeInserted(list.size() - tempList.size(), tempList.size());
                    }
                }else{
                    // A non-zero status is treated as a failure: the page is rolled back and
                    // isNoMore is left as it was.
                    page--;
                }
                // This runs after both a successful append and a non-zero status, so the footer
                // always leaves its loading state.
                recyclerView.loadMoreComplete();
            }
        });
    }

    /**
     * Finds the layout's views, hides the empty panel and sets up the list and its footer. No
     * loading listener is attached here; that waits for the first successful load.
     */
    private void initView() {
        avi = (AVLoadingIndicatorView) view.findViewById(R.id.avi);
        ll_none = (LinearLayout) view.findViewById(R.id.ll_none);
        ll_none.setVisibility(View.GONE);
        icon_none = (ImageView) view.findViewById(R.id.none_icon);
        // The empty/error icon doubles as a retry button that starts again from page 1.
        icon_none.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoadData();
            }
        });
        tv_none = (TextView) view.findViewById(R.id.none_text);
        recyclerView = (XRecyclerView) view.findViewById(R.id.moban_rc);
        imageView = (RoundedImageView) view.findViewById(R.id.btn_reback);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setRefreshProgressStyle(7);
        recyclerView.setLoadingMoreProgressStyle(4);
        // 设置加载更多的底部布局
        MyFooterView footerView = new MyFooterView(getContext());
        // During a load the footer shows its loading text and spinner. It shows the same
        // end-of-list text, with the spinner hidden, both after each completed load and when no
        // more pages exist.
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

        // The first page is requested from this hook, not from onCreateView.
        LoadData();

    }

    /**
     * 加载数据
     */
    private void LoadData() {
        // Resets paging so that a refresh or retry always starts again at page 1 and load-more is
        // allowed again.
        isNoMore = false;
        page = 1;
        MianModel.httpGetSearchUserList(getContext(), page, pageSize, key, new FollowListCallback() {
            @Override
            public void onBefore(Request request, int id) {
                super.onBefore(request, id);
                // onBefore and onAfter show and hide the centre spinner around the request.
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
                LogUtils.log("TAG---tuijian"+channelId, e.toString());
                // The empty panel is reused as an error panel. Rows already in the list are not
                // cleared.
                ll_none.setVisibility(View.VISIBLE);
                icon_none.setImageResource(R.drawable.moban_wu);
                tv_none.setText(R.string.error);
                isLoadFailed = true;
                // Ending the refresh only matters once an adapter exists, because the refresh
                // listener is attached at the same time as the adapter.
                if (adapter != null)
                    recyclerView.refreshComplete();
            }

            @Override
            public void onResponse(Result<FollowList> response, int id) {
                if (response.status == 0){
                    isLoadFailed = false;
                    if (response.data != null && response.data.recordList != null){
                        // The list is cleared and refilled in place rather than replaced. If data
                        // or its record list is null, the previous rows stay.
                        list.clear();
                        list.addAll(response.data.recordList);
                    }
                    // An empty result, including a null body on the very first load, shows the
                    // "none" panel. Any other result hides the panel.
                    if (list.size() == 0){
                        ll_none.setVisibility(View.VISIBLE);
                        icon_none.setImageResource(R.drawable.moban_wu);
                        tv_none.setText(R.string.none);
                    }else{
                        ll_none.setVisibility(View.GONE);
                    }
                    // On the first success, the adapter is attached and the listeners are
                    // registered once, because later loads take the else branch. That branch
                    // redraws the whole list and ends the refresh animation.
                    if (adapter == null){
                        adapter = new FollowAdapter(getActivity(), list);
                        recyclerView.setAdapter(adapter);
                        addListener();
                    }else{
                        adapter.notifyDataSetChanged();
                        recyclerView.refreshComplete();
                    }
                }else{
                    // A non-zero status leaves the list, the panel and isLoadFailed unchanged, and
                    // only ends any refresh that is running.
                    if (adapter != null)
                        recyclerView.refreshComplete();
                }

            }
        });
    }


    @Override
    protected void onFragmentVisibleChange(boolean isVisible) {
        super.onFragmentVisibleChange(isVisible);
        // Retries only when the fragment becomes visible after a failed first load, before any
        // adapter exists. Once an adapter exists, recovering from failures is left to
        // pull-to-refresh.
        if (isVisible && adapter == null &&  isLoadFailed){
            LoadData();
        }
    }

}
