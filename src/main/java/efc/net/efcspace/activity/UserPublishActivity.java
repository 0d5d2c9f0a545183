/*
 * Shows one user's published records in a list that supports pull-to-refresh and load-more,
 * fetching pages through MineModel.httpGetPublishList. onCreate calls initView, which reads the
 * userId extra and wires the views, and then calls loadData. loadData fetches page 1 and replaces
 * the contents of the shared list. loadMoreData fetches the next page and appends to it. The same
 * list instance is handed to PublishAdapter, so each callback changes it and then notifies the
 * adapter. The adapter and the refresh and load-more listener are only created on the first
 * successful response.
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
import efc.net.efcspace.adapter.PublishAdapter;
import efc.net.efcspace.callback.NoneItemListener;
import efc.net.efcspace.callback.ResultArticleCallback;
import efc.net.efcspace.entity.Article;
import efc.net.efcspace.entity.Record;
import efc.net.efcspace.entity.Result;
import efc.net.efcspace.model.MineModel;
import efc.net.efcspace.view.MyFooterView;

import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Request;

public class UserPublishActivity extends BaseAppCompatActivity implements View.OnClickListener {

    private RelativeLayout back;
    private XRecyclerView recyclerView;
    private AVLoadingIndicatorView avi;
    private LinearLayout ll_none;
    private ImageView icon_none;
    private TextView tv_none;
    /**
     * One-based page number sent with every request. loadData resets it to 1 and loadMoreData
     * moves it forward.
     */
    private int page = 1;
    private int pageSize = 20;
    private PublishAdapter adapter;
    /**
     * Set when a load-more reply carries no records. While it is true, onLoadMore only ends the
     * footer animation and sends no request. loadData clears it.
     */
    private boolean isNoMore = false;
    /**
     * Taken from the "userId" intent extra in initView. It is 0 when the extra is absent.
     */
    private int userId;
    /**
     * Backing list for PublishAdapter, held by both under the same reference. Both load paths
     * change this list in place instead of swapping in a new one, so the adapter sees the change
     * after a notify call.
     */
    private ArrayList<Record> list = new ArrayList<>();
    /**
     * Page title. Both response handlers rewrite it with a record count.
     */
    private TextView tv;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish);
        initView();
        loadData();
    }

    /**
     * Reloads from the first page. Resetting page and isNoMore before the request means the next
     * load-more asks for page 2 again.
     */
    private void loadData() {
        page = 1;
        isNoMore = false;
        MineModel.httpGetPublishList(this, userId, page, pageSize, new ResultArticleCallback() {
            @Override
            public void onBefore(Request request, int id) {
                super.onBefore(request, id);
                // The full-screen indicator is shown only for first-page loads. loadMoreData has
                // no onBefore or onAfter, so it relies on the list footer instead.
                avi.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAfter(int id) {
                super.onAfter(id);
                avi.setVisibility(View.GONE);
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                // Shows the error panel over any rows already loaded. When adapter is still null
                // this was the first load, and no listener exists yet, so there is no refresh to
                // finish.
                ll_none.setVisibility(View.VISIBLE);
                icon_none.setImageResource(R.drawable.moban_wu);
                tv_none.setText(R.string.error);
                if (adapter != null) {
                    recyclerView.refreshComplete();
                }
            }

            @Override
            public void onResponse(Result<Article> response, int id) {
                // A status of 0 counts as success. Any other status only ends a running refresh,
                // leaving the list, title and panel as they were.
                if (response.status == 0) {
                    // A null data block or record list keeps the previous list rather than
                    // clearing it.
                    if (response.data != null && response.data.recordList != null) {
                        // The title uses the server's total count, not the number of loaded rows.
                        // For example, a total of 35 with 20 rows on page 1 shows 发表(35).
                        tv.setText("发表(" + response.data.recordCount + ")");
                        list.clear();
                        list.addAll(response.data.recordList);
                    }
                    // Checked against the list even when the response had no data. A first load
                    // with null data therefore leaves the list empty and shows the "none" panel.
                    if (list.size() == 0) {
                        ll_none.setVisibility(View.VISIBLE);
                        icon_none.setImageResource(R.drawable.moban_wu);
                        tv_none.setText(R.string.none);
                    } else {
                        ll_none.setVisibility(View.GONE);
                    }
                    if (adapter == null) {
                        adapter = new PublishAdapter(UserPublishActivity.this, list);
                        adapter.setNoneItemListener(new NoneItemListener() {
                            @Override
                            public void noneItemToDo() {
                                tv.setText("发表(" + list.size() + ")");
                                if (list.size() == 0) {
                                    ll_none.setVisibility(View.VISIBLE);
                                    icon_none.setImageResource(R.drawable.moban_wu);
                                    tv_none.setText(R.string.none);
                                }
                            }
                        });
                        recyclerView.setAdapter(adapter);
                        // The loading listener is registered only here, so pull and load-more
                        // gestures do nothing until the first successful load.
                        setRecyclerViewListener();
                    } else {
                        // A full notify is needed because the whole list was cleared and refilled.
                        adapter.notifyDataSetChanged();
                        recyclerView.refreshComplete();
                    }
                } else {
                    if (adapter != null) {
                        recyclerView.refreshComplete();
                    }
                }
            }
        });

    }

    private void setRecyclerViewListener() {
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                loadData();
            }


            @Override
            public void onLoadMore() {
                // When isNoMore is true, loadMoreComplete is still called so the footer stops its
                // loading state.
                if (!isNoMore) {
                    loadMoreData();
                } else {
                    recyclerView.loadMoreComplete();
                }
            }
        });
    }


    private void loadMoreData() {
        // The page number advances before the request is sent. A failed request moves it back;
        // loadData sets it back to 1.
        page++;
        // The result is appended to the list at the page number that was just moved forward.
        MineModel.httpGetPublishList(this, userId, page, pageSize, new ResultArticleCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                page--;
                recyclerView.loadMoreComplete();
            }

            @Override
            public void onResponse(Result<Article> response, int id) {
                if (response.status == 0) {
                    // A missing data block or record list is treated as the end of the data.
                    if (response.data == null || response.data.recordList == null) {
                        isNoMore = true;
                        recyclerView.loadMoreComplete();
                        return;
                    }
                    ArrayList<Record> recordList = (ArrayList<Record>) response.data.recordList;
                    // An empty page also marks the end, so later onLoadMore calls send no request.
                    if (recordList.size() == 0) {
                        isNoMore = true;
                        recyclerView.loadMoreComplete();
                        return;
                    }
                    // adapter is normally already set here, because load-more is only reachable
                    // through the listener that loadData installs together with the adapter.
                    list.addAll(recordList);
                    if (adapter == null) {
                        adapter = new PublishAdapter(UserPublishActivity.this, list);
                        recyclerView.setAdapter(adapter);
                        setRecyclerViewListener();
                    } else {
                        // The new rows start where the old list ended. For example, 20 existing
                        // rows plus 20 new ones gives a list of 40, and the insert starts at index
                        // 20 with a count of 20.
                        adapter.notifyItemRangeInserted(list.size() - recordList.size(), recordList.size());
                    }
                } else {
                    // Moving the page back means the next load-more asks for the same page again.
                    page--;
                }
                // Reached both on success and on a non-zero status, so the footer always leaves
                // its loading state.
                recyclerView.loadMoreComplete();
            }
        });
    }

    /**
     * Must run before loadData, which reads userId and touches the views found here.
     */
    private void initView() {
        // 获取userId
        Intent intent = getIntent();
        userId = intent.getIntExtra("userId", 0);
        avi = (AVLoadingIndicatorView) findViewById(R.id.avi);
        ll_none = (LinearLayout) findViewById(R.id.ll_none);
        // Hidden until a response or an error decides whether to show it.
        ll_none.setVisibility(View.GONE);
        icon_none = (ImageView) findViewById(R.id.none_icon);
        // The "none" icon acts as a retry button, which onClick handles by calling loadData.
        icon_none.setOnClickListener(this);
        tv_none = (TextView) findViewById(R.id.none_text);
        back = (RelativeLayout) findViewById(R.id.iv_publish_back_rl);
        tv = (TextView) findViewById(R.id.publish_title);
        tv.setText("发表");
        recyclerView = (XRecyclerView) findViewById(R.id.rc_publish);
        back.setOnClickListener(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setRefreshProgressStyle(7);
        recyclerView.setLoadingMoreProgressStyle(4);
        MyFooterView footerView = new MyFooterView(this);
        // The loading state shows the footer's progress indicator. The other two states hide it
        // and show the same text.
        recyclerView.setFootView(footerView, new CustomFooterViewCallBack() {
            @Override
            public void onLoadingMore(View yourFootView) {
                MyFooterView footerView1 = (MyFooterView) yourFootView;
                footerView1.setMtText("正在加载...");
                footerView1.hideProcessAvi(false);
            }

            @Override
            public void onLoadMoreComplete(View yourFootView) {
                MyFooterView footerView1 = (MyFooterView) yourFootView;
                footerView1.setMtText("没有更多了");
                footerView1.hideProcessAvi(true);
            }

            @Override
            public void onSetNoMore(View yourFootView, boolean noMore) {
                MyFooterView footerView1 = (MyFooterView) yourFootView;
                footerView1.setMtText("没有更多了");
                footerView1.hideProcessAvi(true);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The back area closes the screen, and the empty or error icon reloads the first page.
        switch (v.getId()) {
            case R.id.iv_publish_back_rl:
                finish();
                break;
            case R.id.none_icon:
                loadData();
                break;
        }
    }
}
