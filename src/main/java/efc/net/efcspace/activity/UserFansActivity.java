/*
 * Lists the fans of the user given by the userId extra in a paged XRecyclerView. loadData resets
 * to page 1 and replaces the shared follows list, while loadMoreData requests the next page and
 * appends to it; both call MineModel.httpGetUserFollowList with 0 as the fifth argument. The
 * adapter and the refresh and load-more listeners are only created by the first successful
 * response, so pull gestures do nothing before that. isNoMore blocks further page requests once a
 * page comes back empty, until the next refresh clears it. Empty or failed first-page loads show
 * the ll_none panel, whose icon retries.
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
 * 用户中心 粉丝界面
 */

public class UserFansActivity extends BaseAppCompatActivity implements View.OnClickListener{

    private TextView title;
    private RelativeLayout back,add;
    private XRecyclerView xRecyclerView;
    /**
     * page is the last page requested, starting at 1; pageSize stays 10 for every request.
     */
    private int page = 1,pageSize = 10;
    private boolean isNoMore = false;//标志没有数据了
    private FollowAdapter adapter;
    private LinearLayout ll_none;
    private AVLoadingIndicatorView avi;
    /**
     * The same list instance is handed to FollowAdapter, so it is changed in place and then
     * followed by a notify call rather than replaced.
     */
    private ArrayList<Follow> follows = new ArrayList<>();
    private ImageView icon_none;
    private TextView tv_none;
    private int userId;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_follow);
        // A missing extra falls back to the field's current value, which is 0 at this point.
        userId = getIntent().getIntExtra("userId", userId);
        initView();
        loadData();
    }

    /**
     * 加载数据
     */
    private void loadData() {
        // Resetting here makes a pull-to-refresh re-enable load-more after the list had reached
        // its end.
        isNoMore = false;
        page = 1;
        MineModel.httpGetUserFollowList(this, userId, page, pageSize, 0, new FollowListCallback(){

            // The avi spinner is shown only for first-page loads; loadMoreData relies on the
            // footer instead.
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
                // The error panel is shown over the list, and refreshComplete is only called once
                // an adapter exists, because the refresh listener is attached together with it.
                ll_none.setVisibility(View.VISIBLE);
                icon_none.setImageResource(R.drawable.moban_wu);
                tv_none.setText(R.string.error);
                if (adapter != null) {
                    xRecyclerView.refreshComplete();
                }
            }

            @Override
            public void onResponse(Result<FollowList> response, int id) {
                if (response.status == 0) {
                    if(response.data != null){
                        int count = response.data.recordCount;
                        // The title shows the server's total, e.g. recordCount 25 gives "粉丝(25)",
                        // even when this page holds fewer items.
                        title.setText("粉丝("+count+")");
                    }
                    // A null recordList keeps the previously shown entries instead of clearing
                    // them.
                    if (response.data != null && response.data.recordList != null) {
                        follows.clear();
                        follows.addAll(response.data.recordList);
                    }
                    if (follows.size() == 0) {
                        ll_none.setVisibility(View.VISIBLE);
                        icon_none.setImageResource(R.drawable.moban_wu);
                        tv_none.setText(R.string.none);
                    } else {
                        ll_none.setVisibility(View.GONE);
                    }
                    // The first success creates the adapter and attaches the listeners; later
                    // successes only notify and close the refresh header.
                    if (adapter == null) {
                        adapter = new FollowAdapter(UserFansActivity.this, follows);
                        xRecyclerView.setAdapter(adapter);
                        addListener();
                    } else {
                        adapter.notifyDataSetChanged();
                        xRecyclerView.refreshComplete();
                    }
                } else {
                    // A non-zero status leaves the list and title unchanged and only ends a
                    // running refresh.
                    if (adapter != null) {
                        xRecyclerView.refreshComplete();
                    }
                }
            }
        });
    }

    /**
     * 添加监听
     */
    private void addListener() {
        xRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                loadData();
            }

            @Override
            public void onLoadMore() {
                // Once isNoMore is set, load-more gestures end immediately without a request.
                if (!isNoMore) {
                    loadMoreData();
                } else {
                    xRecyclerView.loadMoreComplete();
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

        back = (RelativeLayout) findViewById(R.id.iv_follow_back_rl);
        add = (RelativeLayout) findViewById(R.id.follow_add_rl);
        title = (TextView) findViewById(R.id.follow_title);
        back.setOnClickListener(this);
        add.setOnClickListener(this);
        title.setText("粉丝");

        xRecyclerView = (XRecyclerView) findViewById(R.id.rc_follow);
        xRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        xRecyclerView.setRefreshProgressStyle(7);
        xRecyclerView.setLoadingMoreProgressStyle(4);
        MyFooterView myFooterView = new MyFooterView(this);
        // The footer shows "正在加载..." with its spinner while loading and "没有更多了" without it when
        // loading ends or no more data is reported.
        xRecyclerView.setFootView(myFooterView, new CustomFooterViewCallBack() {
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
    }

    /**
     * 加载更多
     */
    private void loadMoreData() {
        // page is advanced before the request and stepped back on error or non-zero status, so
        // after page 3 fails the next attempt asks for page 3 again.
        page++;
        MineModel.httpGetUserFollowList(this, userId, page, pageSize, 0, new FollowListCallback() {

            @Override
            public void onError(Call call, Exception e, int id) {
                page--;
                xRecyclerView.loadMoreComplete();
            }

            @Override
            public void onResponse(Result<FollowList> response, int id) {
                if (response.status == 0) {
                    // An empty or null page marks the end; page is not stepped back here, since
                    // the next refresh resets it to 1.
                    if (response.data == null || response.data.recordList == null) {
                        isNoMore = true;
                        xRecyclerView.loadMoreComplete();
                        return;
                    }
                    // The cast needs recordList to be an ArrayList at runtime, otherwise it throws
                    // ClassCastException.
                    ArrayList<Follow> mores = (ArrayList<Follow>) response.data.recordList;
                    if (mores.size() == 0) {
                        isNoMore = true;
                        xRecyclerView.loadMoreComplete();
                        return;
                    }
                    follows.addAll(mores);
                    if (adapter == null) {
                        adapter = new FollowAdapter(UserFansActivity.this, follows);
                        xRecyclerView.setAdapter(adapter);
                        addListener();
                    } else {
                        // New rows start at the old size, e.g. 10 existing plus 10 received
                        // notifies an insert at index 10 of 10 items.
                        adapter.notifyItemRangeInserted(follows.size() - mores.size(), mores.size());
                    }
                } else {
                    page--;
                }
                // Closes the footer for both a successful page and a non-zero status.
                xRecyclerView.loadMoreComplete();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_follow_back_rl:
                finish();
                break;
            case R.id.follow_add_rl:
                startActivity(new Intent(this, UserListActivity.class));
                break;
            case R.id.none_icon:
                // The empty-state icon retries from page 1, which also clears isNoMore.
                loadData();
                break;
        }
    }
}
