/*
 * Shows a paged, pull-to-refresh list of followed records fetched through
 * MineModel.httpGetFollowList with a type argument of 1. onCreate sets up the views and calls
 * loadData, which restarts at page 1, refills the shared follows list and, on its first success,
 * builds the FollowAdapter and attaches the loading listener. Each load-more raises page, appends
 * the returned records and notifies just the new range, rolling page back when a request fails or
 * the status is non-zero. An empty or missing page sets isNoMore to stop further paging until the
 * next full reload.
 */
package efc.net.efcspace.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jcodecraeer.xrecyclerview.CustomFooterViewCallBack;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.jcodecraeer.xrecyclerview.progressindicator.AVLoadingIndicatorView;

import efc.net.efcspace.R;
import efc.net.efcspace.adapter.FollowAdapter;
import efc.net.efcspace.callback.FollowListCallback;
import efc.net.efcspace.entity.Follow;
import efc.net.efcspace.entity.FollowList;
import efc.net.efcspace.entity.Result;
import efc.net.efcspace.model.MineModel;
import efc.net.efcspace.view.MyFooterView;

import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Request;

/**
 * 关注
 */
public class FollowActivity extends BaseAppCompatActivity implements View.OnClickListener {

    private RelativeLayout back;
    private RelativeLayout add;
    private XRecyclerView xRecyclerView;
    private AVLoadingIndicatorView avi;
    private FollowAdapter adapter;
    private TextView title;
    private LinearLayout ll_none;
    private ImageView icon_none;
    private TextView tv_none;

    /**
     * 1-based page index; loadData sets it to 1 and loadMoreData raises it by one per request.
     */
    private int page = 1;
    private int pageSize = 10;
    /**
     * When true, onLoadMore skips the request and only closes the footer; loadData clears it.
     */
    private boolean isNoMore = false;

    /**
     * List passed to the adapter and mutated in place by both loaders before each notify call.
     */
    private ArrayList<Follow> follows = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_follow);
        initView();
        loadData();
    }

    /**
     * Called from onCreate, pull-to-refresh and the empty-state icon; each call discards paging
     * progress and fetches page 1.
     */
    private void loadData() {
        isNoMore = false;
        page = 1;
        MineModel.httpGetFollowList(this, page, pageSize, 1, new FollowListCallback() {
            @Override
            public void onBefore(Request request, int id) {
                super.onBefore(request, id);
                // This spinner is tied to the first-page load only; load-more shows its own
                // progress in the footer.
                avi.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAfter(int id) {
                super.onAfter(id);
                avi.setVisibility(View.GONE);
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                ll_none.setVisibility(View.VISIBLE);
                icon_none.setImageResource(R.drawable.moban_wu);
                tv_none.setText(R.string.error);
                // The refresh header can only be active once the listener is attached, which
                // happens together with adapter creation.
                if (adapter != null)
                    xRecyclerView.refreshComplete();
            }

            @Override
            public void onResponse(Result<FollowList> response, int id) {
                if (response.status == 0) {
                    if (response.data != null){
                        int recordCount = response.data.recordCount;
                        // For example, recordCount 8 gives the title 关注(8).
                        title.setText("关注("+recordCount+")");
                    }

                    // A null recordList leaves the old items in place instead of clearing them.
                    if (response.data != null && response.data.recordList != null) {
                        follows.clear();
                        follows.addAll(response.data.recordList);
                    }
                    // Decided after the refill, so a successful but empty result also shows the
                    // placeholder, this time with the none text.
                    if (follows.size() == 0) {
                        ll_none.setVisibility(View.VISIBLE);
                        icon_none.setImageResource(R.drawable.moban_wu);
                        tv_none.setText(R.string.none);
                    } else {
                        ll_none.setVisibility(View.GONE);
                    }
                    // The first successful load creates the adapter and then attaches the loading
                    // listener, so pull and load-more gestures start working only from here.
                    if (adapter == null) {
                        adapter = new FollowAdapter(FollowActivity.this, follows);
                        xRecyclerView.setAdapter(adapter);
                        addListener();
                    } else {
                        // The list was replaced wholesale, so a full redraw is used, then the
                        // refresh header is closed.
                        adapter.notifyDataSetChanged();
                        xRecyclerView.refreshComplete();
                    }
                } else {
                    // A non-zero status leaves the list as it is and only ends any running
                    // refresh.
                    if (adapter != null) {
                        xRecyclerView.refreshComplete();
                    }
                }
            }
        });
    }

    private void initView() {
        avi = (AVLoadingIndicatorView) findViewById(R.id.avi);
        ll_none = (LinearLayout) findViewById(R.id.ll_none);
        ll_none.setVisibility(View.GONE);
        icon_none = (ImageView) findViewById(R.id.none_icon);
        icon_none.setOnClickListener(this);
        tv_none = (TextView) findViewById(R.id.none_text);
        add = (RelativeLayout) findViewById(R.id.follow_add_rl);
        back = (RelativeLayout) findViewById(R.id.iv_follow_back_rl);
        title = (TextView) findViewById(R.id.follow_title);

        // The footer callbacks switch the text and spinner of the MyFooterView passed to
        // setFootView, which comes back as a plain View and needs the cast.
        xRecyclerView = (XRecyclerView) findViewById(R.id.rc_follow);
        // 设置LayoutManager
        xRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // 设置下拉刷新进度条样式
        xRecyclerView.setRefreshProgressStyle(7);
        // 设置加载更多进度条样式
        xRecyclerView.setLoadingMoreProgressStyle(4);
        final MyFooterView view = new MyFooterView(this);
        xRecyclerView.setFootView(view, new CustomFooterViewCallBack() {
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
            public void onSetNoMore(View yourFooterView, boolean noMore) {
                MyFooterView myFooterView = (MyFooterView) yourFooterView;
                myFooterView.setMtText("没有更多了");
                myFooterView.hideProcessAvi(true);
            }

        });
        // The title starts without a count; a successful loadData adds it.
        title.setText("关注");
        back.setOnClickListener(this);
        add.setOnClickListener(this);
    }

    private void addListener() {
        xRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                loadData();
            }

            @Override
            public void onLoadMore() {
                // After paging has ended, the footer is still closed so it does not stay in its
                // loading state.
                if (!isNoMore) {
                    loadMoreData();
                } else {
                    xRecyclerView.loadMoreComplete();
                }

            }
        });
    }

    private void loadMoreData() {
        // Raised before the request; the error and non-zero-status paths below lower it again so
        // the same page is retried.
        page++;
        MineModel.httpGetFollowList(this, page, pageSize, 1, new FollowListCallback() {

            @Override
            public void onError(Call call, Exception e, int id) {
                // For example, if page 3 fails, page goes back to 2 and the next load-more
                // requests page 3 again.
                page--;
                xRecyclerView.loadMoreComplete();
            }

            @Override
            public void onResponse(Result<FollowList> response, int id) {
                if (response.status == 0) {
                    // A missing list or, just below, an empty one marks the end of paging and
                    // returns without touching the list.
                    if (response.data == null||response.data.recordList==null) {
                        isNoMore = true;
                        xRecyclerView.loadMoreComplete();
                        return;
                    }
                    ArrayList<Follow> follows1 = (ArrayList<Follow>) response.data.recordList;
                    if (follows1.size() == 0) {
                        isNoMore = true;
                        xRecyclerView.loadMoreComplete();
                        return;
                    }
                    follows.addAll(follows1);
                    // Taken only when load-more arrives before any adapter exists; it wraps the
                    // list that already holds the new records.
                    if (adapter == null) {
                        adapter = new FollowAdapter(FollowActivity.this, follows);
                        xRecyclerView.setAdapter(adapter);
                    } else {

                        // For example, with 20 items held and 5 new ones, the size after addAll is
                        // 25, so the range starts at 25 - 5 = 20 with a count of 5.
                        adapter.notifyItemRangeInserted(follows.size() - follows1.size(), follows1.size());
                    }

                } else {
                    // Keeps the list as it is and steps page back before falling through to close
                    // the footer.
                    page--;
                }
                xRecyclerView.loadMoreComplete();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The empty-state icon works as a retry, calling loadData again from page 1.
        switch (v.getId()) {
            case R.id.iv_follow_back_rl:
                finish();
                break;
            case R.id.follow_add_rl:
                startActivity(new Intent(this,UserListActivity.class));
                break;
            case R.id.none_icon:
                loadData();
                break;
        }
    }
}
