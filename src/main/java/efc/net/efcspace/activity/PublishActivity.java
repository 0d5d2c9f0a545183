/*
 * Shows a pull-to-refresh, paged list of the user's published records, fetched through
 * MineModel.httpGetPublishList. loadData resets to page 1 and refills the shared list, and
 * loadMoreData appends the next page to that same list. Each handles its own callbacks for errors,
 * empty results and footer state. The adapter and the refresh/load-more listener are created
 * together on the first successful response, so those gestures only trigger loads after that. An
 * empty-state panel shows on error or when there are no records, and tapping its icon reloads.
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

/**
 * @Description: 发表
 */
public class PublishActivity extends BaseAppCompatActivity implements View.OnClickListener {
    private RelativeLayout back;
    private TextView tv;
    private PublishAdapter adapter;
    private XRecyclerView recyclerView;
    /**
     * Set once a load-more page returns no records. A refresh clears it, so load-more requests
     * again afterwards.
     */
    private boolean isNoMore = false;
    private LinearLayout ll_none;
    private ImageView icon_none;
    private TextView tv_none;
    private AVLoadingIndicatorView avi;
    /**
     * Page last requested, starting at 1. loadData resets it, and loadMoreData steps it forward by
     * one.
     */
    private int page = 1;
    private int pageSize = 20;
    /**
     * Single list handed to PublishAdapter. A refresh clears and refills this same object in place
     * rather than assigning a new one.
     */
    private ArrayList<Record> list = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish);

        // Views must be bound before loadData, because its callbacks write to avi, ll_none and tv.
        initView();
        loadData();

    }

    private void loadData() {
        page = 1;
        isNoMore = false;
        MineModel.httpGetPublishList(this, page, pageSize, new ResultArticleCallback() {
            @Override
            public void onBefore(Request request, int id) {
                super.onBefore(request, id);
                // The progress indicator is visible only while this request is in flight; onAfter
                // hides it again.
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
                // The refresh listener is attached only together with the adapter, so a refresh
                // that needs completing can only exist once the adapter does.
                if (adapter != null) {
                    recyclerView.refreshComplete();
                }
            }

            @Override
            public void onResponse(Result<Article> result, int id) {
                if (result.status == 0) {
                    // With null data or no record list the previous list and title stay as they
                    // were. The empty check below then runs on whatever the list already holds.
                    if (result.data != null && result.data.recordList != null) {
                        // The title shows the server's total, not the loaded size. For example,
                        // "发表(35)" can appear while only 20 records are in the list.
                        tv.setText("发表(" +result.data.recordCount+ ")");
                        list.clear();
                        list.addAll(result.data.recordList);
                    }

                    if (list.size() == 0) {
                        ll_none.setVisibility(View.VISIBLE);
                        icon_none.setImageResource(R.drawable.moban_wu);
                        tv_none.setText(R.string.none);
                    } else {
                        ll_none.setVisibility(View.GONE);
                    }

                    // The first successful response builds the adapter. Later refreshes only
                    // notify it that the refilled list changed.
                    if (adapter == null) {
                        adapter = new PublishAdapter(PublishActivity.this, list);
                        adapter.setNoneItemListener(new NoneItemListener() {
                            @Override
                            public void noneItemToDo() {
                                // Unlike onResponse, this recounts the title from the local list
                                // size and reopens the empty panel when that size reaches zero.
                                tv.setText("发表(" + list.size() + ")");
                                if (list.size() == 0) {
                                    ll_none.setVisibility(View.VISIBLE);
                                    icon_none.setImageResource(R.drawable.moban_wu);
                                    tv_none.setText(R.string.none);
                                }
                            }
                        });
                        recyclerView.setAdapter(adapter);
                        // Registering here means pull-to-refresh and load-more stay inactive until
                        // one page has loaded.
                        setRecyclerViewListener();
                    } else {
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
                // Once isNoMore is set, the footer is just closed and no request is sent.
                if (!isNoMore) {
                    loadMoreData();
                } else {
                    recyclerView.loadMoreComplete();
                }
            }
        });

    }

    private void loadMoreData() {
        // The page number advances before the request, and a failed request moves it back.
        page = page + 1;
        MineModel.httpGetPublishList(this, page, pageSize, new ResultArticleCallback() {

            @Override
            public void onError(Call call, Exception e, int id) {
                page--;
                recyclerView.loadMoreComplete();
            }

            @Override
            public void onResponse(Result<Article> result, int id) {
                if (result.status == 0) {
                    if (result.data == null || result.data.recordList == null) {
                        isNoMore = true;
                        recyclerView.loadMoreComplete();
                        return;
                    }

                    // The page size decides both the empty check and the insert range below.
                    ArrayList<Record> recordList = (ArrayList<Record>) result.data.recordList;
                    if (recordList.size() == 0) {
                        isNoMore = true;
                        recyclerView.loadMoreComplete();
                        return;
                    }

                    list.addAll(recordList);
                    // If no adapter exists yet, one is built as in loadData, but without the
                    // empty-item listener.
                    if (adapter == null) {
                        adapter = new PublishAdapter(PublishActivity.this, list);
                        recyclerView.setAdapter(adapter);
                        setRecyclerViewListener();
                    } else {
                        // Only the new rows are announced. For example, with 20 rows already shown
                        // and 20 arriving, the list size is 40 and the insert starts at 20 with
                        // count 20.
                        adapter.notifyItemRangeInserted(list.size() - recordList.size(), recordList.size());
                    }
                } else {
                    // A non-zero status also undoes the page advance, so the next load-more asks
                    // for the same page again.
                    page--;
                }
                // Reached by every outcome that did not return early, so the footer always leaves
                // its loading state.
                recyclerView.loadMoreComplete();
            }
        });
    }

    private void initView() {
        avi = (AVLoadingIndicatorView) findViewById(R.id.avi);
        ll_none = (LinearLayout) findViewById(R.id.ll_none);
        // Hidden until a load reports an error or an empty list.
        ll_none.setVisibility(View.GONE);
        icon_none = (ImageView) findViewById(R.id.none_icon);
        // The empty-state icon doubles as a retry button; see onClick.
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
        // Footer text switches between "loading" and "no more" as XRecyclerView reports load-more
        // start, completion or end of data.
        recyclerView.setFootView(footerView, new CustomFooterViewCallBack() {

            @Override
            public void onLoadingMore(View yourFooterView) {
                MyFooterView footerView = ((MyFooterView) yourFooterView);
                footerView.setMtText("正在加载...");
                ((MyFooterView) yourFooterView).hideProcessAvi(false);

            }

            @Override
            public void onLoadMoreComplete(View yourFooterView) {
                MyFooterView footerView = ((MyFooterView) yourFooterView);
                footerView.setMtText("没有更多了");
                ((MyFooterView) yourFooterView).hideProcessAvi(true);
            }

            @Override
            public void onSetNoMore(View yourFooterView, boolean isNoMore) {
                MyFooterView footerView = ((MyFooterView) yourFooterView);
                footerView.setMtText("没有更多了");
                ((MyFooterView) yourFooterView).hideProcessAvi(true);
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Retry from the empty panel restarts from page 1.
            case R.id.none_icon:
                loadData();
                break;
            case R.id.iv_publish_back_rl:
                finish();
                break;

            default:
                break;
        }
    }
}
