/*
 * Shows a paged list of users from MianModel.httpGetUserList, 20 per page, using the same
 * FollowAdapter as the follow list. loadData fetches page 1 and replaces list, and loadMoreData
 * appends later pages. Both share the page counter, the isNoMore flag and the list the adapter
 * reads. The adapter and the refresh/load-more listener are created on the first successful
 * response, and a new intent reloads the list from page 1. The empty-state icon retries the first
 * load, and the back button closes the screen.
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
import efc.net.efcspace.model.MianModel;
import efc.net.efcspace.utils.LogUtils;
import efc.net.efcspace.view.MyFooterView;

import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Request;

/**
 * 用户列表界面
 */
public class UserListActivity extends BaseAppCompatActivity implements View.OnClickListener {

    private RelativeLayout back;
    private XRecyclerView xRecyclerView;
    private AVLoadingIndicatorView avi;//loading
    private int page = 1;
    /**
     * Each load-more adds up to 20 rows.
     */
    private int pageSize = 20;
    private boolean isNoMore = false;
    private ImageView icon_none;
    private TextView tv_none;
    private LinearLayout ll_none;
    private FollowAdapter adapter;

    /**
     * Read by FollowAdapter by reference, so every change must be followed by an adapter
     * notification.
     */
    private ArrayList<Follow> list = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_userlist);
        initView();
        loadData();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent delivered to this instance reloads from page 1 instead of keeping the old
        // rows.
        loadData();
    }

    /**
     * 加载数据
     */
    private void loadData() {
        // Resetting page and isNoMore lets paging restart after the end was reached.
        page = 1;
        isNoMore = false;
        MianModel.httpGetUserList(this, page, pageSize, new FollowListCallback() {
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
                // The exception is logged before the error panel is shown.
                LogUtils.log("e",e.toString());
                ll_none.setVisibility(View.VISIBLE);
                icon_none.setImageResource(R.drawable.moban_wu);
                tv_none.setText(R.string.error);
                // Until the first success there is no adapter and no refresh listener, so there is
                // no refresh to end.
                if (adapter != null) {
                    xRecyclerView.refreshComplete();
                }

            }

            @Override
            public void onResponse(Result<FollowList> result, int id) {
                if (result.status == 0) {
                    // Rows are replaced only when the response carries a list; if data is null,
                    // whatever was shown stays.
                    if (result.data != null && result.data.recordList != null) {
                        list.clear();
                        list.addAll(result.data.recordList);
                    }

                    // An empty first page shows the "none" text instead of the error text.
                    if (list.size() == 0) {
                        ll_none.setVisibility(View.VISIBLE);
                        icon_none.setImageResource(R.drawable.moban_wu);
                        tv_none.setText(R.string.none);
                    } else {
                        ll_none.setVisibility(View.GONE);
                    }

                    if (adapter == null) {
                        adapter = new FollowAdapter(UserListActivity.this, list);
                        xRecyclerView.setAdapter(adapter);
                        // The listener is attached only here, when the adapter is first created.
                        addListener();
                    } else {

                        adapter.notifyDataSetChanged();
                        xRecyclerView.refreshComplete();
                    }
                } else if (adapter != null) {

                    // A non-zero status only stops the refresh animation; the rows and the empty
                    // panel stay as they were.
                    xRecyclerView.refreshComplete();

                }
            }
        });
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
                // Once isNoMore is set, load-more ends at once with no request until loadData
                // resets the flag.
                if (!isNoMore) {
                    loadMoreData();
                } else {
                    xRecyclerView.loadMoreComplete();
                }
            }
        });
    }


    private void loadMoreData() {
        // Advanced before the request and stepped back if it fails. With pageSize 20, the first
        // load-more asks for page 2, meaning items 21 to 40.
        page++;
        MianModel.httpGetUserList(this, page, pageSize, new FollowListCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                // Undoes the increment so a retry asks for the same page again.
                page--;
                xRecyclerView.loadMoreComplete();
            }

            @Override
            public void onResponse(Result<FollowList> result, int id) {
                if (result.status == 0) {
                    // A null or empty page marks the end, and later load-more calls then finish
                    // without a request.
                    if (result.data == null || result.data.recordList == null) {
                        isNoMore = true;
                        xRecyclerView.loadMoreComplete();
                        return;
                    }

                    ArrayList<Follow> mores = (ArrayList<Follow>) result.data.recordList;
                    if (mores.size() == 0) {
                        isNoMore = true;
                        xRecyclerView.loadMoreComplete();
                        return;
                    }

                    // New rows are appended after the existing ones.
                    list.addAll(mores);
                    if (adapter == null) {
                        adapter = new FollowAdapter(UserListActivity.this, list);
                        xRecyclerView.setAdapter(adapter);
                        addListener();
                    } else {
                        // For example, 20 rows plus 20 new makes list.size() 40, so 20 rows
                        // starting at index 20 are announced.
                        adapter.notifyItemRangeInserted(list.size() - mores.size(), mores.size());
                    }

                } else {
                    // A non-zero status rolls the page back, the same as an error.
                    page--;
                }
                // Ends the footer's loading state on both success and non-zero status.
                xRecyclerView.loadMoreComplete();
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
        back = (RelativeLayout) findViewById(R.id.iv_yhlb_back_rl);
        xRecyclerView = (XRecyclerView) findViewById(R.id.yhlb_xrc);
        xRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        xRecyclerView.setRefreshProgressStyle(7);
        xRecyclerView.setLoadingMoreProgressStyle(4);

        MyFooterView footView = new MyFooterView(this);
        // While fetching, the footer shows the loading text with its spinner. When a load-more
        // completes or the end is set, it shows the "no more" text with the spinner hidden.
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

        back.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        // Only the back area and the empty-state icon are handled, and the icon reloads page 1.
        switch (v.getId()) {
            case R.id.iv_yhlb_back_rl:

                finish();

                break;
            case R.id.none_icon:
                loadData();
                break;
        }
    }
}
