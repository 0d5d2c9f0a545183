/*
 * Shows a paged list of article records for one channel, fetched with MianModel.httpGetFcqArticle
 * five at a time. LoadData restarts at page 1 and refills the list, while loadMoreData appends
 * later pages to that same list the adapter reads. The refresh, load-more and back-to-top
 * listeners are attached when the first successful LoadData creates the adapter. isNoMore stops
 * load-more requests after an empty page until the next full load. For channel 14, a stored
 * boolean "isPublish" forces a reload on resume or on becoming visible and is then saved as false.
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
import efc.net.efcspace.adapter.FcqAdapter;
import efc.net.efcspace.callback.ResultArticleCallback;
import efc.net.efcspace.entity.Article;
import efc.net.efcspace.entity.Record;
import efc.net.efcspace.entity.Result;
import efc.net.efcspace.model.MianModel;
import efc.net.efcspace.utils.LogUtils;
import efc.net.efcspace.utils.SharedPreferencesUtils;
import efc.net.efcspace.view.MyFooterView;

import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Request;

public class HotFragment extends BaseFragment {
    private View view;
    private XRecyclerView recyclerView;
    private FcqAdapter adapter;
    /**
     * Never reassigned: the adapter keeps this instance, LoadData clears and refills it, and
     * loadMoreData appends to it.
     */
    private ArrayList<Record> list = new ArrayList<>();
    /**
     * Last requested page, counted from 1. LoadData resets it, loadMoreData raises it first and
     * lowers it again on failure.
     */
    private int page = 1;
    private int pageSize = 5;
    /**
     * Read from argument "id" on first inflation; it is passed with every request and compared
     * with 14 for the publish reload.
     */
    private int channelId;
    private AVLoadingIndicatorView avi;
    private LinearLayout ll_none;
    private ImageView icon_none;
    private TextView tv_none;
    /**
     * Set when a load-more page comes back empty. onLoadMore then ends the footer without a
     * request. LoadData clears it.
     */
    private boolean isNoMore = false;
    /**
     * Set when the first-page request errors or returns a non-zero status, and read on visibility
     * to retry while no adapter exists.
     */
    private boolean isLoadFailed = false;
    private RoundedImageView imageView;

    public static HotFragment newInstance(int channelId) {
        HotFragment fragment = new HotFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("id", channelId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is inflated once and cached, so the arguments and initView run only the first
        // time.
        if (view == null) {
            Bundle bundle = getArguments();
            if (bundle != null) {
                channelId = bundle.getInt("id");
            }
            view = inflater.inflate(R.layout.child_fragment_tuijian, container, false);
            initView();
        }
        return view;
    }

    /**
     * Called only when LoadData first creates the adapter. Each call would add another scroll
     * listener.
     */
    private void addListener() {
        //添加监听
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                LoadData();
            }

            @Override
            public void onLoadMore() {
                LogUtils.log("Tag", "下拉了");
                // Once isNoMore is set, no request is sent; loadMoreComplete just ends the
                // footer's loading state.
                if (!isNoMore)
                    loadMoreData();
                else
                    recyclerView.loadMoreComplete();
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // The back-to-top button shows only when scrolling stops with the first visible
                // position above 10. Example: stopping at 11 shows it, at 10 hides it.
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
        // The page number advances before the request is sent. With pageSize 5, the first
        // load-more asks for page 2. A failed request steps it back, so the next load-more asks
        // for the same page.
        page++;
        MianModel.httpGetFcqArticle(getContext(), page, pageSize, channelId, new ResultArticleCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                page--;
                recyclerView.loadMoreComplete();
            }

            @Override
            public void onResponse(Result<Article> response, int id) {
                if (response.status == 0) {
                    // Null data or an empty record list sets isNoMore and returns. page stays at
                    // the advanced value until LoadData resets it.
                    ArrayList<Record> record = response.data == null ? null : (ArrayList<Record>) response.data.recordList;
                    if (record == null || record.size() == 0) {
                        isNoMore = true;
                        recyclerView.loadMoreComplete();
                        return;
                    }
                    list.addAll(record);
                    if (adapter == null) {
                        adapter = new FcqAdapter(getActivity(), list);
                        recyclerView.setAdapter(adapter);
                    } else {
                        // Only the new rows are announced. Example: 5 old rows plus 5 new gives
                        // 10, so insertion starts at 10 − 5 = 5 for 5 items.
                        adapter.notifyItemRangeInserted(list.size() - record.size(), record.size());
                    }
                } else {
                    // A non-zero status steps the page back, like onError, so the next load-more
                    // asks for the same page again.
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
        // Tapping the empty or error icon reruns the full first-page load.
        icon_none.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoadData();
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
        // Completion and no-more set the same text and hide the spinner, so after any load-more
        // the footer reads the same.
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
                views.setMtText("没有更多了");
                views.hideProcessAvi(true);
            }

            @Override
            public void onSetNoMore(View yourFooterView, boolean noMore) {
                MyFooterView views = (MyFooterView) yourFooterView;
                views.setMtText("没有更多了");
                views.hideProcessAvi(true);
            }
        });

    }

    @Override
    protected void onFragmentFirstVisible() {
        super.onFragmentFirstVisible();
        // The first page is requested on first visibility, not in onCreateView.
        LoadData();
        LogUtils.log("TAG", "执行了loaddata");

    }

    private void LoadData() {
        // Resets the load-more state so an earlier empty page no longer blocks paging after a
        // refresh.
        isNoMore = false;
        page = 1;
        MianModel.httpGetFcqArticle(getContext(), page, pageSize, channelId, new ResultArticleCallback() {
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
                e.printStackTrace();
                ll_none.setVisibility(View.VISIBLE);
                icon_none.setImageResource(R.drawable.moban_wu);
                tv_none.setText(R.string.error);
                isLoadFailed = true;
                LogUtils.log("TAG---tuijian" + channelId, e.toString());
                // refreshComplete is only needed once an adapter exists, because the refresh
                // listener is attached only then.
                if (adapter != null)
                    recyclerView.refreshComplete();
            }

            @Override
            public void onResponse(Result<Article> response, int id) {
                if (response.status == 0) {
                    isLoadFailed = false;
                    // When data or its record list is null, the old list is kept and only the
                    // empty view is checked again.
                    if (response.data != null && response.data.recordList != null) {
                        list.clear();
                        ArrayList<Record> record = (ArrayList<Record>) response.data.recordList;
                        list.addAll(record);
                    }
                    if (list.size() == 0) {
                        ll_none.setVisibility(View.VISIBLE);
                        icon_none.setImageResource(R.drawable.moban_wu);
                        tv_none.setText(R.string.none);
                    } else
                        ll_none.setVisibility(View.GONE);
                    // The first successful load builds the adapter and listeners; later loads only
                    // notify it and end the refresh animation.
                    if (adapter == null) {
                        adapter = new FcqAdapter(getActivity(), list);
                        recyclerView.setAdapter(adapter);
                        addListener();
                    } else {
                        adapter.notifyDataSetChanged();
                        recyclerView.refreshComplete();
                    }
                } else {
                    // Any non-zero status shows the error state and marks the load failed so
                    // visibility can retry it.
                    ll_none.setVisibility(View.VISIBLE);
                    icon_none.setImageResource(R.drawable.moban_wu);
                    tv_none.setText(R.string.error);
                    isLoadFailed = true;
                    if (adapter != null)
                        recyclerView.refreshComplete();
                }

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtils.log("TAG", "hotresume");
        // Only channel 14 reloads on resume, and only while "isPublish" is true. Saving it as
        // false afterwards makes the reload happen once per time the flag is set.
        if (channelId == 14 && SharedPreferencesUtils.getBoolean(getContext(), "isPublish")) {
            LoadData();
            SharedPreferencesUtils.saveBoolean(getContext(), "isPublish", false);
        }
    }

    @Override
    protected void onFragmentVisibleChange(boolean isVisible) {
        super.onFragmentVisibleChange(isVisible);
        if (isVisible) {
            LogUtils.log("TAG", "hotshow");
            boolean isPublish = SharedPreferencesUtils.getBoolean(getContext(), "isPublish");
            // Because && binds tighter than ||, this reads (adapter == null && isLoadFailed) ||
            // (isPublish && channelId == 14). The flag is saved as false after any reload here,
            // including a plain retry.
            if (adapter == null && isLoadFailed || (isPublish && channelId == 14)) {
                LoadData();
                SharedPreferencesUtils.saveBoolean(getContext(), "isPublish", false);
            }
        }

    }

}
