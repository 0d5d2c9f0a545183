/*
 * Shows a paged, pull-to-refresh list of fan records fetched through MineModel.httpGetFollowList
 * with a type argument of 0. onCreate builds the views and calls loadData. loadData resets paging,
 * fetches page 1 and refills the shared follows list; on its first success it also creates the
 * FollowAdapter and attaches the refresh/load-more listener. loadMoreData then advances page,
 * appends each further page and notifies only the inserted range, stepping page back when a
 * request fails. The page, isNoMore and follows fields are shared by both loaders: a missing or
 * empty page sets isNoMore, and loadData clears it.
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
 * 粉丝
 */
public class FansActivity extends BaseAppCompatActivity implements View.OnClickListener {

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
     * 1-based page index sent with each request; loadData resets it to 1 and loadMoreData advances
     * it before asking for the next page.
     */
    private int page = 1;
    private int pageSize = 10;
    /**
     * Set once a load-more response has no records; while it is true, onLoadMore only closes the
     * footer and sends no request.
     */
    private boolean isNoMore = false;

    /**
     * Backing list handed to the adapter: a refresh clears and refills it in place, and load-more
     * appends to its end, each followed by a notify call.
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
     * Only path that resets paging: onCreate, pull-to-refresh and a tap on the empty-state icon
     * all start again from page 1 with load-more re-enabled.
     */
    private void loadData() {
        isNoMore = false;
        page = 1;
        MineModel.httpGetFollowList(this, page, pageSize, 0, new FollowListCallback() {
            @Override
            public void onBefore(Request request, int id) {
                super.onBefore(request, id);
                // The centre spinner covers only this first-page load; load-more progress is shown
                // in the footer instead.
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
                // The loading listener is attached only after the adapter exists, so before that
                // there is no pull-to-refresh header to close.
                if (adapter != null)
                    xRecyclerView.refreshComplete();
            }

            @Override
            public void onResponse(Result<FollowList> response, int id) {
                if (response.status == 0) {
                    if (response.data != null) {
                        int recordCount = response.data.recordCount;
                        // For example, recordCount 25 gives the title 粉丝(25).
                        title.setText("粉丝("+recordCount+")");
                    }
                    // When recordList is null the previous items stay, so that response leaves the
                    // list unchanged.
                    if (response.data != null&&response.data.recordList!=null) {
                        follows.clear();
                        follows.addAll(response.data.recordList);
                    }
                    // The placeholder is decided from the list after the step above, so it also
                    // shows when a successful response carries zero records.
                    if (follows.size()==0){
                        ll_none.setVisibility(View.VISIBLE);
                        icon_none.setImageResource(R.drawable.moban_wu);
                        tv_none.setText(R.string.none);
                    }else {
                        ll_none.setVisibility(View.GONE);
                    }
                    // The first successful response builds the adapter and only then attaches the
                    // loading listener, so pull-to-refresh and load-more become active only after
                    // page 1 has loaded.
                    if (adapter == null) {
                        adapter = new FollowAdapter(FansActivity.this, follows);
                        xRecyclerView.setAdapter(adapter);
                        addListener();
                    } else {
                        // Later refreshes redraw everything because the list was replaced in
                        // place, then close the pull-to-refresh header.
                        adapter.notifyDataSetChanged();
                        xRecyclerView.refreshComplete();
                    }
                } else {
                    if (adapter != null) {
                        xRecyclerView.refreshComplete();
                    }
                }
            }
        });
    }

    private void addListener() {
        xRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                loadData();
            }

            @Override
            public void onLoadMore() {
                // Once paging has ended, the footer is still closed so the loading state does not
                // stay on screen.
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

        // The footer callbacks below change the text and spinner of a MyFooterView; setFootView
        // passes it back as a plain View, hence the casts.
        xRecyclerView = (XRecyclerView) findViewById(R.id.rc_follow);
        // 设置LayoutManager
        xRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // 设置下拉刷新进度条样式
        xRecyclerView.setRefreshProgressStyle(7);
        // 设置加载更多进度条样式
        xRecyclerView.setLoadingMoreProgressStyle(4);
        final MyFooterView view =new  MyFooterView(this);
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
    }


    private void loadMoreData() {
        // Advanced before the request so it asks for the next page; each failure path below steps
        // it back so the same page is requested on the next attempt.
        page++;
        MineModel.httpGetFollowList(this, page, pageSize, 0, new FollowListCallback() {

            @Override
            public void onError(Call call, Exception e, int id) {
                // For example, if page 2 fails, page returns to 1 and the next load-more asks for
                // page 2 again.
                page--;
                xRecyclerView.loadMoreComplete();
            }

            @Override
            public void onResponse(Result<FollowList> response, int id) {
                if (response.status == 0) {
                    // A missing list ends paging; isNoMore stays true until a refresh through
                    // loadData clears it.
                    if (response.data == null || response.data.recordList == null) {
                        isNoMore = true;
                        xRecyclerView.loadMoreComplete();
                        return;
                    }
                    ArrayList<Follow> follows1 = (ArrayList<Follow>) response.data.recordList;
                    // An empty page also ends paging; returning here skips the append and the
                    // notify call.
                    if (follows1.size() == 0) {
                        isNoMore = true;
                        xRecyclerView.loadMoreComplete();
                        return;
                    }
                    follows.addAll(follows1);
                    // Taken only when load-more runs before any adapter exists; it builds one
                    // around the list that now holds the appended records.
                    if (adapter == null) {
                        adapter = new FollowAdapter(FansActivity.this, follows);
                        xRecyclerView.setAdapter(adapter);
                        addListener();
                    } else {

                        // For example, with 10 items held and 10 new ones, the size after addAll
                        // is 20, so the inserted range starts at 20 - 10 = 10 with a count of 10.
                        adapter.notifyItemRangeInserted(follows.size() - follows1.size(), follows1.size());
                    }

                } else {
                    // A non-zero status keeps the list as it is and undoes the page step, then
                    // falls through to close the footer.
                    page--;
                }
                xRecyclerView.loadMoreComplete();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Besides back and add, the empty-state icon acts as a retry that reloads from page 1.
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
