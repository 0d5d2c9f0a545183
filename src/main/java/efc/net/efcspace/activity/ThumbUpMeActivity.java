/*
 * Lists the thumb-up records from MineModel.httpGetThumbList, ten per page, in an XRecyclerView
 * with pull-to-refresh and load-more. loadData fetches page 1 and replaces the contents of the
 * shared thumbUps list, while loadMoreData appends later pages to the same list the adapter holds.
 * The adapter is built on the first successful response, and only then are the refresh and
 * load-more listeners attached. An empty-state panel shows either a no-data or an error message.
 */
package efc.net.efcspace.activity;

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
import efc.net.efcspace.adapter.ThumbMeAdapter;
import efc.net.efcspace.callback.ThumbMeListCallback;
import efc.net.efcspace.entity.Result;
import efc.net.efcspace.entity.ThumbUp;
import efc.net.efcspace.entity.ThumbUpList;
import efc.net.efcspace.model.MineModel;
import efc.net.efcspace.view.MyFooterView;

import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Request;

public class ThumbUpMeActivity extends BaseAppCompatActivity implements View.OnClickListener {

    private RelativeLayout back;
    private ThumbMeAdapter adapter;
    private XRecyclerView xRecyclerView;
    private AVLoadingIndicatorView avi;
    private LinearLayout ll_none;
    private ImageView icon_none;
    private TextView tv_none;
    /**
     * 1-based index of the last requested page; loadData resets it, and it is advanced before each
     * load-more request.
     */
    private int pageNum = 1;
    private int pageSize = 10;
    /**
     * Set once a later page comes back empty; onLoadMore then completes at once without a request,
     * until a refresh clears it.
     */
    private boolean isNoMore = false;
    /**
     * This same list instance is handed to the adapter, so it is changed in place and the adapter
     * is notified rather than the list being replaced.
     */
    private ArrayList<ThumbUp> thumbUps = new ArrayList<>();
    private String name;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_thumbupme);
        initView();
        loadData();
    }

    private void loadData() {
        isNoMore = false;
        pageNum = 1;
        MineModel.httpGetThumbList(this, pageNum, pageSize, new ThumbMeListCallback() {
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
                ll_none.setVisibility(View.VISIBLE);
                icon_none.setImageResource(R.drawable.moban_wu);
                tv_none.setText(R.string.error);
                // refreshComplete is called only once the adapter and listeners exist, since
                // before that no pull-to-refresh can have started.
                if (adapter != null) {
                    xRecyclerView.refreshComplete();
                }

            }

            @Override
            public void onResponse(Result<ThumbUpList> response, int id) {
                if (response.status == 0) {
                    // Rows are replaced only when the response carries a record list; a null list
                    // keeps the rows already shown.
                    if (response.data != null && response.data.recordList != null) {
                        thumbUps.clear();
                        thumbUps.addAll(response.data.recordList);
                    }
                    if (thumbUps.size() == 0) {
                        ll_none.setVisibility(View.VISIBLE);
                        icon_none.setImageResource(R.drawable.moban_wu);
                        tv_none.setText(R.string.none);
                    } else {
                        ll_none.setVisibility(View.GONE);
                    }

                    // On the first success the adapter is created and the loading listeners
                    // attached; on later refreshes the existing adapter is notified and the pull
                    // indicator is stopped.
                    if (adapter == null) {
                        adapter = new ThumbMeAdapter(ThumbUpMeActivity.this, thumbUps, name);
                        xRecyclerView.setAdapter(adapter);
                        addListerner();
                    } else {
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

    private void initView() {
        avi = (AVLoadingIndicatorView) this.findViewById(R.id.avi);
        ll_none = (LinearLayout) findViewById(R.id.ll_none);
        ll_none.setVisibility(View.GONE);
        icon_none = (ImageView) findViewById(R.id.none_icon);
        icon_none.setOnClickListener(this);
        tv_none = (TextView) findViewById(R.id.none_text);
        name = getIntent().getStringExtra("name");
        back = (RelativeLayout) findViewById(R.id.iv_thumb_back_rl);
        back.setOnClickListener(this);
        xRecyclerView = (XRecyclerView) findViewById(R.id.rc_thumb);
        xRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        xRecyclerView.setRefreshProgressStyle(7);
        xRecyclerView.setLoadingMoreProgressStyle(4);
        //设置加载更多显示的样式
        MyFooterView footView = new MyFooterView(this);
        // Footer text and spinner follow XRecyclerView's load-more state: loading shows the
        // spinner, and both completion callbacks hide it and show the no-more text.
        xRecyclerView.setFootView(footView, new CustomFooterViewCallBack() {
            @Override
            public void onLoadingMore(View v) {
                MyFooterView footView = (MyFooterView) v;
                footView.setMtText("正在加载...");
                footView.hideProcessAvi(false);
            }

            @Override
            public void onLoadMoreComplete(View v) {
                MyFooterView footView = (MyFooterView) v;
                footView.setMtText("没有更多了");
                footView.hideProcessAvi(true);
            }

            @Override
            public void onSetNoMore(View v, boolean noMore) {
                MyFooterView footView = (MyFooterView) v;
                footView.setMtText("没有更多了");
                footView.hideProcessAvi(true);
            }
        });
    }

    private void addListerner() {
        xRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                loadData();
            }

            @Override
            public void onLoadMore() {
                // After an empty page, no further request is made; the footer is simply released.
                if (isNoMore) {
                    xRecyclerView.loadMoreComplete();
                } else {
                    loadMoreData();
                }

            }
        });
    }

    private void loadMoreData() {
        // Incremented before the request and decremented on error or a non-zero status, so the
        // same page is requested again next time; for example, from page 1 the request asks for
        // page 2, and a failure returns pageNum to 1.
        pageNum++;
        MineModel.httpGetThumbList(this, pageNum, pageSize, new ThumbMeListCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                pageNum--;
                xRecyclerView.loadMoreComplete();
            }

            @Override
            public void onResponse(Result<ThumbUpList> response, int id) {
                if (response.status == 0) {
                    ArrayList<ThumbUp> data = new ArrayList<>();
                    if (response.data != null && response.data.recordList != null) {
                        data = (ArrayList<ThumbUp>) response.data.recordList;
                    }
                    // An empty page marks the end of the list; pageNum is not rolled back in this
                    // branch, and loadMoreComplete is called before returning.
                    if (data.size() == 0) {
                        isNoMore = true;
                        xRecyclerView.loadMoreComplete();
                        return;
                    } else {
                        thumbUps.addAll(data);
                        if (adapter == null) {
                            adapter = new ThumbMeAdapter(ThumbUpMeActivity.this, thumbUps, name);
                            xRecyclerView.setAdapter(adapter);
                            addListerner();
                        } else {
                            // The start index is the old size: with 10 rows shown and 10 new ones,
                            // the size becomes 20 and 10 items are inserted from position 10.
                            adapter.notifyItemRangeInserted(thumbUps.size() - data.size(), data.size());
                        }
                    }
                } else {
                    pageNum--;
                }
                // Reached after success and after a non-zero status, so the footer leaves its
                // loading state in both cases.
                xRecyclerView.loadMoreComplete();
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_thumb_back_rl:
                finish();
                break;

        }
    }
}
