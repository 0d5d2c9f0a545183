/*
 * Shows a paged list of experts fetched through MianModel.httpGetExpertList, with pull-to-refresh
 * and load-more on an XRecyclerView. loadData fetches page 1 and refills the shared list.
 * loadMoreData fetches the next page and appends to that same list. Both use the page and isNoMore
 * fields, which loadData resets. The adapter and the refresh/load-more listener are created only
 * on the first successful first-page response, so until then no loading listener is attached. An
 * empty or failed first load shows the ll_none placeholder, and tapping its icon runs loadData
 * again.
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
import efc.net.efcspace.adapter.CollectionZjAdapter;
import efc.net.efcspace.callback.ExpertListCallback;
import efc.net.efcspace.entity.Expert;
import efc.net.efcspace.entity.ExpertList;
import efc.net.efcspace.entity.Result;
import efc.net.efcspace.model.MianModel;
import efc.net.efcspace.utils.LogUtils;
import efc.net.efcspace.view.MyFooterView;

import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Request;

public class HyzjActivity extends BaseAppCompatActivity implements View.OnClickListener {
    private AVLoadingIndicatorView avi;
    private RelativeLayout back;
    private RelativeLayout search;
    private XRecyclerView xRecyclerView;
    private CollectionZjAdapter adapter;
    /**
     * Number of the most recently requested page, starting at 1; loadData resets it and
     * loadMoreData advances it.
     */
    private int page = 1;
    private int pageSize = 20;
    /**
     * Set when a load-more returns no records and cleared again by loadData.
     */
    private boolean isNoMore = false;//是否无更多数据
    private LinearLayout ll_none;
    private ImageView icon_none;
    private TextView tv_none;
    /**
     * The one list the adapter is built over, so it is cleared and filled in place rather than
     * replaced.
     */
    private ArrayList<Expert> list = new ArrayList<Expert>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hyzj);
        initView();
        // Runs after initView because every callback below touches views that initView assigns.
        loadData();
    }

    private void loadData() {
        page = 1;//每次从第一页开始,防止刷新时数据重复
        isNoMore = false;
        MianModel.httpGetExpertList(this, page, pageSize, new ExpertListCallback() {
            @Override
            public void onBefore(Request request, int id) {
                super.onBefore(request, id);
                // onBefore and onAfter bracket the request, so the spinner shows only while it is
                // in flight.
                avi.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAfter(int id) {
                super.onAfter(id);
                avi.setVisibility(View.GONE);
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                LogUtils.log("TAG---tuijian",e.toString());
                //界面处理
                ll_none.setVisibility(View.VISIBLE);
                icon_none.setImageResource(R.drawable.moban_wu);
                tv_none.setText(R.string.error);
                // refreshComplete is called only once the adapter exists, which is also when the
                // refresh listener gets attached.
                if (adapter != null) {
                    xRecyclerView.refreshComplete();
                }
            }

            @Override
            public void onResponse(Result<ExpertList> result, int id) {
                if (result.status == 0) {//请求数据成功
                    if (result.data != null && result.data.recordList != null) {//加载到数据了
                        // The list is cleared before refilling so a refresh replaces the rows
                        // instead of appending to them. If data or its record list is null, the
                        // previous rows stay.
                        list.clear();
                        list.addAll(result.data.recordList);
                    }
                    // After a successful response, an empty list shows the "none" text in the same
                    // placeholder that onError fills with the error text.
                    if (list.size() == 0) {
                        ll_none.setVisibility(View.VISIBLE);
                        icon_none.setImageResource(R.drawable.moban_wu);
                        tv_none.setText(R.string.none);
                    } else {
                        ll_none.setVisibility(View.GONE);
                    }
                    // The first successful response builds the adapter and attaches the listener
                    // once; later refreshes only notify the existing adapter.
                    if (adapter == null) {
                        adapter = new CollectionZjAdapter(HyzjActivity.this, list);
                        xRecyclerView.setAdapter(adapter);
                        addListener();
                    } else {
                        adapter.notifyDataSetChanged();//刷新布局
                    }
                }
                // Ends the pull-to-refresh state whatever the status was.
                xRecyclerView.refreshComplete();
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
                // Once paging has ended, the footer is just reset and no request is sent until a
                // refresh clears isNoMore.
                if (!isNoMore) {
                    loadMoreData();
                } else {
                    xRecyclerView.loadMoreComplete();
                }
            }
        });
    }

    private void loadMoreData() {
        // The page number is advanced before the request and stepped back on failure, so the next
        // load-more asks for the same page again.
        page = page + 1;
        MianModel.httpGetExpertList(this, page, pageSize, new ExpertListCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                page--;
                xRecyclerView.loadMoreComplete();
            }

            @Override
            public void onResponse(Result<ExpertList> result, int id) {
                if (result.status == 0) {//请求数据成功
                    if (result.data != null) {
                        // The cast requires recordList to be an ArrayList at runtime; otherwise it
                        // throws ClassCastException.
                        ArrayList<Expert> records = (ArrayList<Expert>) result.data.recordList;
                        // An empty page ends paging and sets isNoMore, which blocks further
                        // requests.
                        if (records.size() == 0) {
                            //如果没有获取更多
                            isNoMore = true;
                            xRecyclerView.loadMoreComplete();
                            return;
                        } else {
                            // Example: with 20 rows shown and 20 new records, list grows to 40 and
                            // the insert range starts at 40 - 20 = 20 and covers 20 items.
                            list.addAll(records);
                            if (adapter == null) {
                                adapter = new CollectionZjAdapter(HyzjActivity.this, list);
                                xRecyclerView.setAdapter(adapter);
                            } else {
                                //加载更多的分页应该从第几项开始刷新列表
                                adapter.notifyItemRangeInserted(list.size() - records.size(), records.size());
                            }
                        }
                    } else {
                        isNoMore = true;
                        xRecyclerView.loadMoreComplete();
                        return;
                    }
                } else {
                    // A non-zero status also steps the page back, so the same page is asked for
                    // next time.
                    page--;
                }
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
        back = (RelativeLayout) findViewById(R.id.iv_hyzj_back_rl);
        search = (RelativeLayout) findViewById(R.id.iv_hyzj_search_rl);
        xRecyclerView = (XRecyclerView) findViewById(R.id.hyzj_xrc);
        xRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        xRecyclerView.setRefreshProgressStyle(7);
        xRecyclerView.setLoadingMoreProgressStyle(4);
        MyFooterView view = new MyFooterView(this);
        // While loading, the footer shows the loading text with its spinner; on completion or
        // no-more it shows the same "no more" text and hides the spinner.
        xRecyclerView.setFootView(view, new CustomFooterViewCallBack() {
            @Override
            public void onLoadingMore(View yourFooterView) {
                MyFooterView v = (MyFooterView) yourFooterView;
                v.setMtText("正在加载...");
                v.hideProcessAvi(false);
            }

            @Override
            public void onLoadMoreComplete(View yourFooterView) {
                MyFooterView v = (MyFooterView) yourFooterView;
                v.setMtText("没有更多了");
                v.hideProcessAvi(true);
            }

            @Override
            public void onSetNoMore(View yourFooterView, boolean isNoMore) {
                MyFooterView v = (MyFooterView) yourFooterView;
                v.setMtText("没有更多了");
                v.hideProcessAvi(true);
            }
        });
        back.setOnClickListener(this);
        search.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id; the placeholder icon acts as a retry by rerunning loadData from
        // page 1.
        switch (v.getId()) {
            case R.id.iv_hyzj_back_rl:
                finish();
                break;
            case R.id.iv_hyzj_search_rl:
                startActivity(new Intent(this, HyzjSearchActivity.class));
                break;
            case R.id.none_icon:
                loadData();//重新请求数据
                break;
        }
    }
}
