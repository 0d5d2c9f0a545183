/*
 * Shows the follow list of the user whose id arrives in the "userId" extra, fetched page by page
 * through MineModel.httpGetUserFollowList. loadData fetches page 1 and replaces the whole list,
 * while loadMoreData fetches the next page and appends to it. Both change the shared follows list,
 * the page counter and the isNoMore flag, and the adapter reads follows directly. The adapter and
 * the refresh/load-more listener are created only after the first successful response, so until
 * then only the empty-state icon can trigger a reload. The add button opens UserListActivity.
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
import efc.net.efcspace.utils.LogUtils;
import efc.net.efcspace.view.MyFooterView;

import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Request;

/**
 * 用户关注的用户列表
 */
public class UserFollowActivity extends BaseAppCompatActivity implements View.OnClickListener {

    private RelativeLayout back;
    private RelativeLayout add;//添加
    private TextView title;//标题

    private XRecyclerView xRecyclerView;
    private AVLoadingIndicatorView avi;//loading
    /**
     * Page most recently requested: loadData resets it to 1, loadMoreData advances it, and a
     * failed request steps it back.
     */
    private int page = 1;
    private int pageSize = 10;
    /**
     * Set once a load-more returns no records; load-more requests are then skipped until a full
     * reload clears it.
     */
    private  boolean isNoMore = false;
    private ImageView icon_none;
    private TextView tv_none;
    private LinearLayout ll_none;
    private FollowAdapter adapter;

    /**
     * Handed to FollowAdapter by reference, so every change here must be followed by an adapter
     * notification.
     */
    private ArrayList<Follow> follows = new ArrayList<>();
    private int userId;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_follow);
        // Defaults to -1 when the extra is absent, and that value is passed to the request
        // unchanged.
        userId = getIntent().getIntExtra("userId",-1);
        LogUtils.log("userId", "" + userId);
        initView();
        loadData();

    }

    private void loadData(){
        // A reload starts paging over, and clearing the flag lets load-more run again after an
        // earlier end of list.
        isNoMore = false;
        page = 1;
        MineModel.httpGetUserFollowList(this, userId, page, pageSize, 1, new FollowListCallback() {
            @Override
            public void onBefore(Request request, int id) {
                super.onBefore(request, id);
                // The spinner is shown for each page-1 request and hidden again in onAfter.
                avi.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAfter(int id) {
                super.onAfter(id);
                avi.setVisibility(View.GONE);
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                // Errors reuse the empty-state panel with the error text, and tapping its icon
                // retries through onClick.
                ll_none.setVisibility(View.VISIBLE);
                icon_none.setImageResource(R.drawable.moban_wu);
                tv_none.setText(R.string.error);
                // refreshComplete is called only once the list exists, because the pull-to-refresh
                // listener is not attached before the first success.
                if (adapter != null) {
                    xRecyclerView.refreshComplete();
                }

            }

            @Override
            public void onResponse(Result<FollowList> result, int id) {
                if (result.status == 0) {
                    if(result.data != null){
                        // The title shows the server's total count rather than the page size, e.g.
                        // recordCount 25 gives "关注(25)" while only 10 rows are loaded.
                        int recordCount = result.data.recordCount;
                        title.setText("关注("+recordCount+")");
                    }
                    // When data or recordList is null, the old rows are kept rather than cleared.
                    if (result.data != null && result.data.recordList != null) {
                        follows.clear();
                        follows.addAll(result.data.recordList);
                    }

                    // This is checked after the update, so an empty first page brings up the
                    // "none" panel.
                    if (follows.size() == 0) {
                        ll_none.setVisibility(View.VISIBLE);
                        icon_none.setImageResource(R.drawable.moban_wu);
                        tv_none.setText(R.string.none);
                    } else {
                        ll_none.setVisibility(View.GONE);
                    }

                    if (adapter == null) {
                        adapter = new FollowAdapter(UserFollowActivity.this, follows);
                        xRecyclerView.setAdapter(adapter);
                        // Listeners are attached only here, on the first successful load, so
                        // refresh and load-more work from that point on.
                        addListener();
                    } else {
                        adapter.notifyDataSetChanged();
                        xRecyclerView.refreshComplete();

                    }
                } else if (adapter != null) {
                    // A non-zero status leaves the rows and the empty panel unchanged and only
                    // ends the refresh animation.
                    xRecyclerView.refreshComplete();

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
        xRecyclerView = (XRecyclerView) findViewById(R.id.rc_follow);
        xRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        xRecyclerView.setRefreshProgressStyle(7);
        xRecyclerView.setLoadingMoreProgressStyle(4);

        MyFooterView footView = new MyFooterView(this);
        // While fetching, the footer shows a loading label with its spinner. When a load-more
        // finishes, or when the library marks the end, it shows the same "no more" label with the
        // spinner hidden.
        xRecyclerView.setFootView(footView, new CustomFooterViewCallBack() {
            @Override
            public void onLoadingMore(View yourFooterView) {
                MyFooterView footer = (MyFooterView) yourFooterView;
                footer.setMtText("正在加载...");
                footer.hideProcessAvi(false);
            }

            @Override
            public void onLoadMoreComplete(View view) {
                MyFooterView footer = (MyFooterView) view;
                footer.setMtText("没有更多了");
                footer.hideProcessAvi(true);
            }

            @Override
            public void onSetNoMore(View view, boolean noMore) {
                MyFooterView footer = (MyFooterView) view;
                footer.setMtText("没有更多了");
                footer.hideProcessAvi(true);
            }
        });
        // This is the initial title until the first response replaces it with the count.
        title.setText("关注");

        back.setOnClickListener(this);
        add.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Back closes the screen, none_icon retries by reloading page 1, and add opens
        // UserListActivity.
        switch (v.getId()) {
//            返回
            case R.id.iv_follow_back_rl:
                finish();
                break;
            case R.id.none_icon:
                loadData();
                break;
            case R.id.follow_add_rl:
                Intent it = new Intent(this,UserListActivity.class);
                startActivity(it);

                break;

        }
    }

    /**
     * 列表刷新与加载更多监听
     */
    private void addListener() {
        xRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                loadData();
            }

            @Override
            public void onLoadMore() {
                // Once the end is reached, load-more only closes the footer's loading state and
                // sends no request.
                if(!isNoMore){
                    loadMoreData();
                }else {
                    xRecyclerView.loadMoreComplete();
                }
            }
        });
    }

    /**
     * 加载更多
     */

    private void loadMoreData() {

        // Incremented before the request so it asks for the next page; with pageSize 10 the first
        // load-more asks for page 2, i.e. records 11 to 20.
        page++;
        MineModel.httpGetUserFollowList(this, userId, page, pageSize, 1, new FollowListCallback() {

            @Override
            public void onError(Call call, Exception e, int id) {
                // Rolls the page back so the next attempt requests the same page again.
                page--;
                xRecyclerView.loadMoreComplete();
            }

            @Override
            public void onResponse(Result<FollowList> result, int id) {
                if (result.status == 0) {
                    // A missing or empty page is treated as the end of the list.
                    if(result.data ==null || result.data.recordList == null){
                        isNoMore = true;
                        xRecyclerView.loadMoreComplete();
                        return;
                    }

                    ArrayList<Follow> mores = (ArrayList<Follow>) result.data.recordList;
                    if(mores.size() == 0){
                        isNoMore = true;
                        xRecyclerView.loadMoreComplete();
                        return;
                    }

                    // New rows go after the existing ones, and the page-1 rows stay.
                    follows.addAll(mores);

                    if (adapter == null) {
                        adapter = new FollowAdapter(UserFollowActivity.this,follows);
                        xRecyclerView.setAdapter(adapter);
                    } else {
                        // The start index is the old size: 10 rows plus 10 new makes
                        // follows.size() 20, so rows 10 to 19 are announced as inserted.
                        adapter.notifyItemRangeInserted(follows.size() - mores.size(), mores.size());
                    }

                } else {
                    // A non-zero status is handled like an error, and the page number is rolled
                    // back for a retry.
                    page--;
                }
                // Reached on both success and non-zero status, so the footer's loading state ends
                // either way.
                xRecyclerView.loadMoreComplete();
            }
        });

    }

}
