/*
 * Lists the user's drafts in a vertical list with pull-to-refresh and paged loading, and shows the
 * total count in the title. The first page loads again on every onResume, so the list is refreshed
 * whenever the user returns to it. loadMoreData appends later pages to the same list that the
 * adapter holds. The adapter is created on the first successful response together with a callback
 * it can invoke to update the title count and empty panel from the list's current size. The
 * refresh and load-more listeners are attached only once the adapter exists.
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
import efc.net.efcspace.adapter.DraftAdapter;
import efc.net.efcspace.callback.DraftListCallback;
import efc.net.efcspace.callback.NoneItemListener;
import efc.net.efcspace.entity.Draft;
import efc.net.efcspace.entity.DraftList;
import efc.net.efcspace.entity.Result;
import efc.net.efcspace.model.EditorModel;
import efc.net.efcspace.view.MyFooterView;

import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Request;

public class DraftActivity extends BaseAppCompatActivity implements View.OnClickListener {
    private RelativeLayout back;
    private TextView tv;
    private XRecyclerView recyclerView;
    private DraftAdapter adapter;
    /**
     * Number of the last page requested, starting at 1; loadData resets it and loadMoreData moves
     * it up or back by one.
     */
    private int page = 1;
    private int pageSize = 20;
    /**
     * Set when a later page is missing or empty; each first-page load clears it.
     */
    private boolean isNoMore = false;
    /**
     * The adapter holds this same list instance, so it is cleared and appended in place.
     */
    private ArrayList<Draft> list = new ArrayList<>();
    private AVLoadingIndicatorView avi;
    private LinearLayout ll_none;
    private ImageView icon_none;
    private TextView tv_none;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_draft);
        initView();
    }

    @Override
    protected void onResume() {
        // onResume also follows onCreate, so this covers the first display as well as each return
        // to the screen.
        super.onResume();
        loadData();
    }

    private void loadData() {
        page = 1;
        isNoMore = false;
        EditorModel.getDraftPage(this, page, pageSize, new DraftListCallback() {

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
                if (adapter != null) {
                    recyclerView.refreshComplete();
                }
            }

            @Override
            public void onResponse(Result<DraftList> response, int id) {
                // The title and list change only when data is present; with status 0 and null data
                // the old list stays and only the empty check runs.
                if (response.status == 0) {
                    if (response.data != null) {
                        // The title uses the server's recordCount, which can differ from the
                        // number of items loaded so far.
                        tv.setText("草稿箱(" + response.data.recordCount + ")");
                        list.clear();
                        if (response.data.recordList != null) {
                            list.addAll(response.data.recordList);
                        }
                    }
                    if (list.size() == 0) {
                        ll_none.setVisibility(View.VISIBLE);
                        icon_none.setImageResource(R.drawable.moban_wu);
                        tv_none.setText(R.string.none);
                    }else {
                        ll_none.setVisibility(View.GONE);
                    }
                    // The first success creates the adapter and attaches the listeners; later
                    // loads only signal the change and end the refresh.
                    if (adapter == null) {
                        adapter = new DraftAdapter(DraftActivity.this, list);
                        adapter.setNoneItemListener(new NoneItemListener() {
                            @Override
                            public void noneItemToDo() {
                                // Counts the shared list after the adapter changes it, so the
                                // title follows the items that remain.
                                tv.setText("草稿箱(" + list.size() + ")");
                                // This only shows the empty panel; the next load that returns
                                // items hides it again.
                                if(list.size() == 0){
                                    ll_none.setVisibility(View.VISIBLE);
                                    icon_none.setImageResource(R.drawable.moban_wu);
                                    tv_none.setText(R.string.none);
                                }
                            }
                        });
                        recyclerView.setAdapter(adapter);
                        setRecyclerViewListener();
                    } else {
                        adapter.notifyDataSetChanged();
                        recyclerView.refreshComplete();
                    }
                }else{
                    // A non-zero status keeps the current list and only ends any running refresh.
                    if (adapter != null){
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
                // Once the end is reached, a load-more gesture only ends the footer's loading
                // state and sends no request.
                if (!isNoMore) {
                    loadMoreData();
                } else {
                    recyclerView.loadMoreComplete();
                }
            }
        });
    }


    /**
     * page advances before the request is sent, and steps back when the request fails.
     */
    private void loadMoreData() {
        page++;
        EditorModel.getDraftPage(this, page, pageSize, new DraftListCallback() {

            @Override
            public void onError(Call call, Exception e, int id) {
                page--;
                recyclerView.loadMoreComplete();
            }

            @Override
            public void onResponse(Result<DraftList> response, int id) {
                if (response.status == 0) {
                    // A missing page ends paging until the next first-page load clears isNoMore.
                    if (response.data == null) {
                        isNoMore = true;
                        recyclerView.loadMoreComplete();
                        return;
                    }
                    ArrayList<Draft> draftList = (ArrayList<Draft>) response.data.recordList;
                    if (draftList.size() == 0) {
                        isNoMore = true;
                        recyclerView.loadMoreComplete();
                        return;
                    }
                    list.addAll(draftList);
                    if (adapter == null) {
                        adapter = new DraftAdapter(DraftActivity.this, list);
                        recyclerView.setAdapter(adapter);
                        setRecyclerViewListener();
                    } else {
                        // New items start where the old list ended: 20 drafts held plus 20 loaded
                        // marks positions 20 to 39 as inserted.
                        adapter.notifyItemRangeInserted(list.size() - draftList.size(), draftList.size());
                    }
                } else {
                    // Stepping back on a non-zero status makes the next load more request the same
                    // page again.
                    page--;
                }
                recyclerView.loadMoreComplete();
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

        back = (RelativeLayout) findViewById(R.id.iv_draft_back_rl);
        tv = (TextView) findViewById(R.id.draft_title);
        recyclerView = (XRecyclerView) findViewById(R.id.rc_draft);
        back.setOnClickListener(this);

        // A single vertical column, unlike the grid used for search results.
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setRefreshProgressStyle(7);
        recyclerView.setLoadingMoreProgressStyle(4);
        MyFooterView myFooterView = new MyFooterView(this);
        // While a page loads, the footer shows a loading text with its spinner; when loading
        // completes or no more data is set, it shows the end text with the spinner hidden.
        recyclerView.setFootView(myFooterView, new CustomFooterViewCallBack() {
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
            public void onSetNoMore(View yourFooterView, boolean isNoMore) {
                MyFooterView myFooterView = (MyFooterView) yourFooterView;
                myFooterView.setMtText("没有更多了");
                myFooterView.hideProcessAvi(true);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_draft_back_rl:
                this.finish();
                break;
        }
    }
}
